/*
 * Shows the detail of one personal content item passed in as a parcelable argument: its photo,
 * title, subtitle and an HTML body with tappable links. When the item has a video id, it shows an
 * embedded YouTube player instead of the photo. On the first creation of an unread item, onCreate
 * posts a read request, and a successful reply lowers the main activity's notification badge by
 * one. onCreate must read the argument before onCreateFinished builds the UI from detailContent.
 * The toolbar back arrow pops the back stack.
 */
package com.obsalin.fragment.serviceman.specialToMe.SpecialToMeDatail

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment.ServicemanSpecialToMeController
import com.obsalin.model.BaseResponse
import com.obsalin.model.servicemanModel.specialforme.Content
import com.obsalin.utils.ImageHelper.ImageHelper

/**
 * This is the bundle key under which newInstance stores the Content and onCreate reads it back.
 */
private const val ARG_DETAIL = "ARG_DETAIL"

class SpecialForMeDetailFragment : BaseFragment() {

    private var detailContent: Content? = null
    private var specialToMeController: ServicemanSpecialToMeController? = null
    /**
     * It is overwritten in configuareUI, so its default only holds until the UI is built.
     */
    private var isVideo = true


    companion object {

        /**
         * The Content is stored in the arguments bundle, so the fragment can rebuild it when the
         * system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(detail: Content) =
            SpecialForMeDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DETAIL, detail)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?. let {
            detailContent = it. getParcelable(ARG_DETAIL)
            // A null savedInstanceState limits the read request to the first creation, so a
            // restore after rotation does not send it or lower the badge again. A missing argument
            // makes the !! throw.
            if (savedInstanceState == null && !detailContent?.isRead!!){
                getReadEvaluation(detailContent!!)
            }
        }
    }

    override fun getViewId(): Int {
        return R.layout.fragment_special_for_me_detail
    }

    override fun initListeners() {

    }

    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false)
        specialToMeController = ServicemanSpecialToMeController(parent!!)
        configuareToolbar()
        configuareUI()
    }

    private fun configuareUI() {
        detailContent?.let {
            ImageHelper().loadSpecialtoMeImage(it.photoId, requireView().findViewById(R.id.ivPlaceholder))
            requireView().findViewById<TextView>(R.id.tvTitle).text = it.mainTitle
            requireView().findViewById<TextView>(R.id.tvSubtitle).text = it.subTitle
            // API 24 and above use the flag-taking fromHtml, while older versions fall back to the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<TextView>(R.id.tvBody).text = Html.fromHtml(it.body, Html.FROM_HTML_MODE_LEGACY)
            } else {
                requireView().findViewById<TextView>(R.id.tvBody).text = Html.fromHtml(it.body)
            }
            // Without LinkMovementMethod, links in the rendered HTML would show but not respond to
            // taps.
            requireView().findViewById<TextView>(R.id.tvBody).movementMethod = LinkMovementMethod.getInstance();

            // A null or empty videoId keeps the photo, while any other value hides it and embeds
            // the player.
            isVideo = !it.videoId.isNullOrEmpty()

            if (isVideo) setVideoView(it.videoId!!)
        }
    }

    private fun getReadEvaluation(content: Content) {

        // Marks this item as read and sends its current evaluation flag back unchanged, together
        // with its id and the saved access token.
        val request = HashMap<String, Any>().apply {
            put("AccessToken", AppcentApplication.clientPreferences.accessToken)
            put("IsRead", true)
            put("IsEvaluation", content.isEvaluation)
            put("SuggestionCategoryTypes", "U2tto5SMPfg=")
            put("Id", content.id)

        }

        RestControllerFactory.getApplicationFactory().evaluationRead(request)
            .enqueue(object : AppcentCallBack<BaseResponse>() {
                // Each successful read lowers the badge by exactly one. Any exception, such as the
                // activity no longer being the main page, is caught so the callback cannot crash.
                override fun onSuccess(response: BaseResponse) {
                    try {
                        (activity as? ServicemanMainPageActivity)?.setNotificationBadge(
                            (activity as? ServicemanMainPageActivity)!!.getNotificationBadgeValue() - 1
                        )
                    }catch (e: Exception){

                    }
                }

                // Repeats the same request for the same content.
                override fun onRefreshCall() {
                    getReadEvaluation(content)
                }
            })
    }



    fun setVideoView(videoId:String) {
        requireView().findViewById<ImageView>(R.id.ivPlaceholder).visibility  = View.GONE
        requireView().findViewById<FrameLayout>(R.id.youtube_view).visibility = View.VISIBLE

        // The player fragment is placed in the youtube_view container through the child fragment
        // manager before it is initialized.
        val youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance()
        childFragmentManager.beginTransaction().replace(R.id.youtube_view, youTubePlayerFragment as Fragment).commit()
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider,
                                                 player: YouTubePlayer, wasRestored: Boolean) {
                // When wasRestored is true, the player has kept its own state, so cueing is
                // skipped to avoid resetting it. cueVideo loads the video without starting
                // playback.
                if (!wasRestored) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                    player.setShowFullscreenButton(false)
                    player.cueVideo("$videoId")
                }
            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {
            }
        })
    }

    private fun configuareToolbar() {
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Bana Özel"
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
    }

    /**
     * The back arrow pops this fragment, returning to the list.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivBack -> {
                fragmentManager?.popBackStack()
            }
        }
    }

}
