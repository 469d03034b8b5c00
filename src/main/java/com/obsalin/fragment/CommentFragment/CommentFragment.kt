/*
 * Shows a serviceman's rating card above a vertical list of comments, all taken from the fragment
 * arguments. onCreateFinished hides the host's bottom navigation bar, reads the serviceman objects
 * and the comment array, fills the RecyclerView and sizes the profile image. initListeners fills
 * the header card from whichever serviceman object was supplied, preferring GetServicemanResponse
 * over GetServicemanProfile. Both card variants use printServicemanScore to draw five stars from
 * the truncated rating.
 */
package com.obsalin.fragment.CommentFragment

import android.content.Context
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.adapter.customer.CustomerCommentAdapter
import com.obsalin.fragment.BaseFragment
import com.obsalin.model.Comment
import com.obsalin.model.GetServicemanProfile
import com.obsalin.model.GetServicemanResponse
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import java.text.ParseException

class CommentFragment : BaseFragment() {

    private lateinit var commentAdapter: CustomerCommentAdapter
    private lateinit var commentController: CommentController
    /**
     * Typed copy of the "comments" argument array; it is the source of the list handed to the
     * adapter.
     */
    private var comments: Array<Comment>? = null
    private var servicemanProfile: GetServicemanProfile? = null
    private var servicemanResponse: GetServicemanResponse? = null
    /**
     * Empty until onCreateFinished fills it from the default display, and only read after that.
     */
    private val displayMetrics = DisplayMetrics()
    override fun getViewId(): Int {
        return R.layout.fragment_comment
    }

    override fun onCreateFinished() {
        // The host activity must match the user's role: a customer needs CustomerMainPageActivity,
        // otherwise ServicemanMainPageActivity. Any other host makes the safe cast yield null, and
        // the `!!` then throws.
        if (AppcentApplication.clientPreferences.isCustomer) {
            (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        } else {
            (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false)
        }
        commentController = CommentController(parent!!)
        parent!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Both serviceman entries are optional; if neither is present, initListeners leaves the
        // header title and card unfilled.
        servicemanResponse = arguments?.getParcelable("servicemanResponse")
        servicemanProfile = arguments?.getParcelable("servicemanProfile")
        // The "comments" argument is required. If it is missing, this line fails instead of
        // showing an empty list.
        comments = arguments?.getParcelableArray("comments")!!.map { it as Comment }.toTypedArray()
        injectCommentAdapter(comments!!.toMutableList())
        // The profile image is a square one fifth of the screen width. For example, 1080 px wide
        // gives (1080 * 0.2).toInt() = 216, so it is 216 by 216 px.
        val imageSize = (displayMetrics.widthPixels * 0.2).toInt()
        view!!.findViewById<ImageView>(R.id.ivProfile).layoutParams =
            LinearLayout.LayoutParams(imageSize, imageSize)
    }

    private fun injectCommentAdapter(commentList: MutableList<Comment>) {
        val layoutManager = LinearLayoutManager(parent as Context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvComments)?.layoutManager = layoutManager
        // The cast to MutableList<Any> only changes the static type, so the adapter receives the
        // same list object.
        commentAdapter = CustomerCommentAdapter(parent!!, fragmentManager!!, commentList as MutableList<Any>, true)
        view!!.findViewById<RecyclerView>(R.id.rvComments)?.adapter = commentAdapter
    }

    override fun onClick(view: View?) {
    }


    override fun initListeners() {
        view!!.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        // Only one card variant is drawn. A GetServicemanResponse wins even if a profile is also
        // present, and each variant sets its own header title.
        if (servicemanResponse != null) {
            view!!.findViewById<TextView>(R.id.tvCenteralText).text = "Usta Yorumları"
            injectServicemanCard(servicemanResponse!!)
        } else if (servicemanProfile != null) {
            view!!.findViewById<TextView>(R.id.tvCenteralText).text = "Usta Yorumlarım"
            injectServicemanCard2(servicemanProfile!!)
        }
    }

    /**
     * Fills the card from a GetServicemanProfile. The city row is removed, and the last-login and
     * completed-request rows are filled here.
     */
    private fun injectServicemanCard2(servicemanProfile: GetServicemanProfile) {
        view!!.findViewById<TextView>(R.id.tvNameSurname).text =
            StringTools.capitalizeFirstCharacters("${servicemanProfile.firstName} ${servicemanProfile.lastName}")
        view!!.findViewById<TextView>(R.id.tvCityName).visibility = View.GONE
        // Stars use the rating truncated to an Int, while the text shows the full decimal. For
        // example, 4.8 gives four orange stars and the text "4.8".
        printServicemanScore(servicemanProfile.ratingScoreDecimal.toInt())
        view!!.findViewById<TextView>(R.id.tvRatingScore)?.text =
            servicemanProfile.ratingScoreDecimal.toString()
        ProfileImageHelper().servicemanRoundedImage(
            servicemanProfile.photoId,
            view!!.findViewById<ImageView>(R.id.ivProfile)
        )
        view!!.findViewById<TextView>(R.id.tvCompletedRequestCount)?.text = Html.fromHtml(
            "Tamamlanan İş: <b>" + servicemanProfile.completedRequestCount.toString() + "</b>"
        )



        // An empty or null last login hides the row with INVISIBLE, so it keeps its space in the
        // layout.
        if (servicemanProfile.lastLogin.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvLastLogin)?.visibility = View.INVISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvLastLogin)?.visibility = View.VISIBLE
            try {
                view!!.findViewById<TextView>(R.id.tvLastLogin)?.text = Html.fromHtml(
                    "Son Görülme: <b>" + servicemanProfile.lastLogin + "</b>"
                )
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }


        // The badge is shown only when haveCertificate equals 1; any other value hides it.
        if (servicemanProfile.haveCertificate == 1)
            view!!.findViewById<ImageView>(R.id.ivCertificated).visibility = View.VISIBLE
        else view!!.findViewById<ImageView>(R.id.ivCertificated).visibility = View.GONE


    }

    /**
     * Fills the card from a GetServicemanResponse, whose name, rating and photo come from its
     * nested profile.
     */
    private fun injectServicemanCard(servicemanResponse: GetServicemanResponse) {
        view!!.findViewById<TextView>(R.id.tvNameSurname).text =
            StringTools.capitalizeFirstCharacters("${servicemanResponse.profile.firstName} ${servicemanResponse.profile.lastName}")
        view!!.findViewById<TextView>(R.id.tvCityName).text =
            StringTools.capitalizeFirstCharacters(servicemanResponse.cityName)
        // The same truncation as in the profile card applies; for example, 3.5 gives three orange
        // stars.
        printServicemanScore(servicemanResponse.profile.ratingScoreDecimal.toInt())
        view!!.findViewById<TextView>(R.id.tvRatingScore)?.text =
            servicemanResponse.profile.ratingScoreDecimal.toString()
        ProfileImageHelper().servicemanRoundedImage(
            servicemanResponse.profile.photoId,
            view!!.findViewById<ImageView>(R.id.ivProfile)
        )

        // This variant has no last-login or completed-request data, so both rows are removed with
        // GONE.
        view!!.findViewById<TextView>(R.id.tvLastLogin)?.visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvCompletedRequestCount)?.visibility = View.GONE
        // The badge is shown when the certificates collection has at least one entry.
        if (servicemanResponse.certificates.isNotEmpty()) view!!.findViewById<ImageView>(R.id.ivCertificated).visibility=View.VISIBLE
        else view!!.findViewById<ImageView>(R.id.ivCertificated).visibility=View.GONE
    }

    /**
     * Appends exactly five star images to llRatingScore, orange for the first ratingScore
     * positions and gray for the rest. For example, a rating of 3 gives orange at j = 0, 1 and 2
     * and gray at j = 3 and 4. A rating of 0 or less draws five gray stars, and a rating of 5 or
     * more draws five orange stars.
     */
    private fun printServicemanScore(ratingScore: Int) {
        for (j in 0..4) {
            // Without a parent context no ImageView can be created, so nothing is added.
            if (parent != null) {
                if (j <= ratingScore - 1 && ratingScore != 0) {
                    val ratingStar = ImageView(parent as Context)
                    ratingStar.setImageDrawable(ContextCompat.getDrawable(parent!!, R.drawable.ic_orange_star))
                    view!!.findViewById<LinearLayout>(R.id.llRatingScore)?.addView(ratingStar)
                } else {
                    val ratingStar = ImageView(parent as Context)
                    ratingStar.setImageDrawable(ContextCompat.getDrawable(parent!!, R.drawable.ic_gray_star))
                    view!!.findViewById<LinearLayout>(R.id.llRatingScore)?.addView(ratingStar)
                }
            }
        }
    }

}
