/*
 * Shows one customer notification in a fragment and, on first creation for an unread notification,
 * reports it to the server as read. newInstance stores the notification as a Parcelable argument.
 * onCreate reads it back and may start the read request. onViewCreated renders the image,
 * category, subtitle, HTML reply body with tappable links and a reformatted date, and can swap the
 * image for an embedded YouTube player. A successful read report lowers the hosting main page
 * activity's badge count by one.
 */
package com.obsalin.fragment.customer.profile.notification.detail

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.customer.CustomerNotification
import com.obsalin.utils.ImageHelper.ImageHelper
import kotlinx.android.synthetic.main.fragment_customer_notification_detail.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Bundle key written by newInstance and read in onCreate; both must use the same key for the
 * notification to come back.
 */
private const val ARG_CustomerNotification = "ARG_CustomerNotification"

class CustomerNotificationDetail : Fragment() {
    private var customerNotification : CustomerNotification?= null
    /**
     * Set in onViewCreated to true when the notification has a non-empty videoId.
     */
    private var isVideoView = false

    companion object {

        @JvmStatic
        fun newInstance(param1: CustomerNotification) = CustomerNotificationDetail().apply {
            val args = Bundle().apply {
                putParcelable(ARG_CustomerNotification, param1)
            }
            arguments = args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            customerNotification = it.getParcelable(ARG_CustomerNotification)
            // A non-null savedInstanceState means the fragment is being recreated, so the read
            // request is sent only on first creation and the badge is not lowered twice for one
            // notification.
            if (savedInstanceState == null && !customerNotification?.isRead!!) {
                getReadEvaluation(customerNotification!!)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customer_notification_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)

        customerNotification?.let { customerNotification ->
            ImageHelper().loadImageWithFullUrl(customerNotification.imageUrl, requireView().ivPlaceholder)
            requireView().tvTitle.text = customerNotification.categoryName
            requireView().tvSubtitle.text = customerNotification.subtitle

            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N);
            // older devices use the single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().tvBody.text =
                    Html.fromHtml(
                        customerNotification.cCSReplyMessage,
                        Html.FROM_HTML_MODE_LEGACY
                    )
            } else {

                requireView().tvBody.text =
                    Html.fromHtml(customerNotification.cCSReplyMessage)
            }

            // Without LinkMovementMethod, links parsed from the HTML body are shown but do not
            // respond to taps.
            requireView().tvBody.movementMethod = LinkMovementMethod.getInstance()

            // A value like "yyyy-MM-dd" followed by "T" and a time keeps only the part before "T",
            // which dateFormater shows as dd.MM.yyyy; a string with no "T" leaves tvDatePush as
            // the layout set it.
            customerNotification.updateDate?.let { str ->
                if(str.isNotEmpty() && str.contains("T")){
                    val str2 = str.split("T")
                    requireView().tvDatePush.text = dateFormater(str2[0])
                }
            }

            isVideoView = !customerNotification.videoId.isNullOrEmpty()

            if(isVideoView)
                setVideoView(customerNotification.videoId!!)
        }
    }

    /**
     * Parses with pattern yyyy-MM-dd and reformats to dd.MM.yyyy; on a ParseException it returns
     * an empty string rather than throwing.
     */
    fun dateFormater(serverDate: String): String {
        val originalFormat = SimpleDateFormat("yyyy-MM-dd")
        val targetFormat = SimpleDateFormat("dd.MM.yyyy")
        try {
            val date: Date = originalFormat.parse(serverDate)
            return targetFormat.format(date)
        } catch (ignored: ParseException) {
            return ""
        }
    }
    /**
     * Builds a request body with the stored access token, IsRead set to true, and the
     * notification's evaluation flag and id.
     */
    private fun getReadEvaluation(customerNotification: CustomerNotification){
        val hashMap = hashMapOf<String,Any>()
        hashMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        hashMap["IsRead"] = true
        hashMap["IsEvaluation"] = customerNotification.isEvaluation
        hashMap["SuggestionCategoryTypes"] = "lnH1Ud6xztg="
        hashMap["Id"] = customerNotification.id

        RestControllerFactory.getApplicationFactory().evaluationRead(hashMap)
            .enqueue(object : AppcentCallBack<BaseResponse>(){
                override fun onSuccess(response: BaseResponse) {
                    (context as? CustomerMainPageActivity)?.let { it.setNotificationBadge(it.notificationBadgeValue.minus(1)) }
                }

                // Calls this method again with the same notification, which rebuilds the map and
                // so reads the access token from preferences afresh.
                override fun onRefreshCall() {
                    getReadEvaluation(customerNotification)
                }

            })
    }
    private fun initView(mView: View) {
        mView.findViewById<TextView>(R.id.tvCenteralText).text = "Bildirimlerim"
        val ivBackIcon = mView.findViewById<ImageView>(R.id.ivBackIcon)
        ivBackIcon.visibility = View.VISIBLE

        // Popping the back stack returns to the screen that opened this detail.
        ivBackIcon.setOnClickListener {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * Hides the placeholder image, shows the youtube_view container and puts a player fragment
     * into it through childFragmentManager, so the player follows this fragment's lifecycle.
     */
    fun setVideoView(videoId : String){

        requireView().ivPlaceholder.visibility = View.GONE
        requireView().youtube_view.visibility = View.VISIBLE

        val youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.youtube_view, youTubePlayerFragment as Fragment).commit()

        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", object :YouTubePlayer.OnInitializedListener{
            override fun onInitializationSuccess(
                provider: YouTubePlayer.Provider,
                player: YouTubePlayer,
                wasRestored: Boolean
            ) {
                // A restored player keeps its own state, so style, fullscreen button and the cued
                // video are set only on a fresh initialization; cueVideo loads the video without
                // starting playback.
                if(!wasRestored){
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                    player.setShowFullscreenButton(false)
                    player.cueVideo(videoId)

                }
            }

            override fun onInitializationFailure(
                provider: YouTubePlayer.Provider,
                youTubeInitializationResult: YouTubeInitializationResult
            ) {

            }

        })

    }
}
