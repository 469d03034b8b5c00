/*
 * Shows one RecyclerView list that mixes serviceman summary cards (CustomerComments) and single
 * comment cards (Comment), or a single placeholder view when the list is empty. The view type of
 * each row is picked from the runtime class of its element, and onBindViewHolder casts the holder
 * by that same type. Each summary card builds a nested horizontal list by creating another
 * CustomerCommentAdapter with isVertical false over that serviceman's comments, which makes
 * comment cards use a fixed width and edge margins. A card's show-all link fetches that
 * serviceman's comments from the server and then opens the comment fragment with them.
 */
package com.obsalin.adapter.customer

import android.app.Activity
import android.content.Context
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.CommentShowDialog.CommentShowDialog
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.Comment
import com.obsalin.model.CommentRequest
import com.obsalin.model.CommentResponse
import com.obsalin.model.CustomerComments
import com.obsalin.model.GetServicemanProfile
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.Utils

import java.text.ParseException

/**
 * The context must be an Activity because init casts it to read the screen size. An element that
 * is neither CustomerComments nor Comment is given TYPE_EMPTY and is bound as the placeholder.
 */
class CustomerCommentAdapter(
    val context: Context,
    val fm: FragmentManager,
    var commentList: MutableList<Any>,
    private val isVertical: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder; TYPE_EMPTY
     * is returned both for an empty list and for elements of any other class.
     */
    companion object {
        private var TYPE_CUSTOMER_COMMENT = 1
        private var TYPE_COMMENT = 2
        private val TYPE_EMPTY = 0
    }

    private val displayMetrics = DisplayMetrics()

    /**
     * Stays -1 only until init runs, so every holder sees the measured value.
     */
    private var screenWidth = -1

    private var horizontalItemViewWidth = -1

    init {
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        // Comment cards in a horizontal list are narrower than the screen so the next card shows
        // at the edge; for a 1080 px screen, 1080 / 1.17 = 923.07, which gives a width of 923 px.
        horizontalItemViewWidth = (screenWidth / 1.17).toInt()
    }

    override fun getItemViewType(position: Int): Int {
        // On an empty list the single position from getItemCount maps to TYPE_EMPTY without
        // indexing commentList.
        if (commentList.size > 0) {
            if (commentList[position] is CustomerComments)
                return TYPE_CUSTOMER_COMMENT
            if (commentList[position] is Comment)
                return TYPE_COMMENT
        }
        return TYPE_EMPTY
    }

    override fun getItemCount(): Int {
        if (commentList.size > 0)
            return commentList.size
        // Reports one row when the list is empty, so the placeholder holder is created and bound.
        return 1 //EmptyView
    }

    /**
     * Layouts are inflated with attachToRoot false because the RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_EMPTY -> {
                val empty =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.empty_list_view, parent, false)
                viewHolder = EmptyViewHolder(empty)
            }
            TYPE_CUSTOMER_COMMENT -> {
                val commentView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_customer_comment, parent, false)
                viewHolder = CustomerCommentViewHolder(commentView)
            }
            TYPE_COMMENT -> {
                val servicemanCommentView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_comment_new, parent, false)
                viewHolder = CommentViewHolder(servicemanCommentView)
            }
            else -> throw NullPointerException()
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's own view type is used, so each cast below matches the class that
        // onCreateViewHolder built for that type.
        val type = holder.itemViewType
        when (type) {
            TYPE_EMPTY -> {
                val eViewHolder = holder as EmptyViewHolder
                eViewHolder.showEmptyView()
            }
            TYPE_CUSTOMER_COMMENT -> {
                val comVHolder = holder as CustomerCommentViewHolder
                comVHolder.showView(commentList[position] as CustomerComments)
            }
            TYPE_COMMENT -> {
                val cViewHolder = holder as CommentViewHolder
                cViewHolder.showView(position, commentList[position] as Comment)
            }
        }
    }


    /**
     * Looks up its views once, when the holder is created. ivProfile and tvNameSurname are
     * dereferenced with !!, and so is tvShowAll when more comments exist, so the layout must
     * contain those views.
     */
    inner class CustomerCommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val ivProfile: ImageView? = itemView.findViewById(R.id.ivProfile)
        val tvNameSurname: TextView? = itemView.findViewById(R.id.tvNameSurname)

        val tvCompletedRequestCount: TextView? = itemView.findViewById(R.id.tvCompletedRequestCount)

        val llRatingScore: LinearLayout? = itemView.findViewById(R.id.llRatingScore)
        val tvRatingScore: TextView? = itemView.findViewById(R.id.tvRatingScore)

        val tvLastLogin: TextView? = itemView.findViewById(R.id.tvLastLogin)

        val rvComments: RecyclerView? = itemView.findViewById(R.id.rvComments)
        val tvShowAll: TextView? = itemView.findViewById(R.id.tvShowAll)

        val ivCertificated = itemView.findViewById<ImageView>(R.id.ivCertificated)

        /**
         * Holders are recycled, so every branch sets both the visible and hidden state, and the
         * star row and show-all listener are reset on each bind.
         */
        fun showView(customerCommentResponse: CustomerComments) {
            ProfileImageHelper().servicemanRoundedImage(
                customerCommentResponse.servicemanPhotoId,
                ivProfile!!
            )
            tvNameSurname!!.text =
                "${customerCommentResponse.servicemanFirstName} ${customerCommentResponse.servicemanLastName}"
            tvCompletedRequestCount?.text =
                Html.fromHtml("Tamamlanan İş: <b>${customerCommentResponse.servicemanCompletedRequestCount}</b>")

            // The certificate icon shows only when haveCertificate is exactly 1.
            if (customerCommentResponse.haveCertificate == 1)
                ivCertificated.visibility = View.VISIBLE
            else
                ivCertificated.visibility = View.GONE

            if (!customerCommentResponse.servicemanLastLogin.isNullOrEmpty()) {
                tvLastLogin?.visibility = View.VISIBLE
                try {
                    tvLastLogin?.text =
                        Html.fromHtml("Son Görülme: <b>${customerCommentResponse.servicemanLastLogin}</b>")
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            } else {
                // INVISIBLE, unlike GONE, keeps the row's space so the layout does not shift
                // between cards.
                tvLastLogin?.visibility = View.INVISIBLE
            }

            if (customerCommentResponse.servicemanRatingScore > 0) {
                tvRatingScore?.visibility = View.VISIBLE
                tvRatingScore?.text = "" + customerCommentResponse.servicemanRatingScore
            } else {
                tvRatingScore?.visibility = View.GONE
            }

            // Clears stars from a previous bind; without this a recycled card would keep adding
            // five more.
            llRatingScore?.removeAllViews()

            // Always adds five stars, with the whole part of the score drawn orange. A score of
            // 3.7 truncates to 3, giving three orange and two gray stars; 0.5 truncates to 0,
            // giving five gray; any score of 5 or more gives five orange.
            for (j in 0..4) {
                if (j <= customerCommentResponse.servicemanRatingScore.toInt() - 1 && customerCommentResponse.servicemanRatingScore.toInt() != 0) {
                    val commentRateImageView = ImageView(context)
                    commentRateImageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_orange_star
                        )
                    )
                    llRatingScore?.addView(commentRateImageView)
                    continue
                }
                val commentRateImageView = ImageView(context)
                commentRateImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_gray_star
                    )
                )
                llRatingScore?.addView(commentRateImageView)
            }

            // The listener is removed in the else branch so a recycled card cannot open another
            // serviceman's comments.
            if (customerCommentResponse.isHaveMore == 1) {
                tvShowAll!!.visibility = View.VISIBLE
                tvShowAll.setOnClickListener { callCustomerFactory(customerCommentResponse) }
            } else {
                tvShowAll?.visibility = View.GONE
                tvShowAll?.setOnClickListener(null)
            }

            //Set up the RecyclerView
            val mLayoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // A new layout manager and a nested adapter are made on every bind. The nested adapter
            // gets isVertical false, so its comment cards take the horizontal sizing in
            // CommentViewHolder.
            rvComments?.layoutManager = mLayoutManager
            val crAdapter =
                CustomerCommentAdapter(context, fm, customerCommentResponse.comments as MutableList<Any>, false)
            rvComments?.adapter = crAdapter
        }

        /**
         * The request is rebuilt on each call, reading the access token from preferences again.
         * onRefreshCall retries through this method, so a retry carries whatever token is stored
         * at that moment.
         */
        internal fun callCustomerFactory(customerCommentResponse: CustomerComments) {
            val commentRequest =
                CommentRequest(
                    AppcentApplication.clientPreferences.accessToken,
                    customerCommentResponse.servicemanId,
                    1,
                    30
                )
            RestControllerFactory.customerFactory.getAllCustomerComment(commentRequest).enqueue(object : AppcentCallBack<CommentResponse>() {
                    override fun onSuccess(response: CommentResponse) {
                        // The profile passed to the comment fragment is filled from this card's
                        // serviceman fields, not from the response; only the comments come from
                        // the server.
                        val servicemanFeature = GetServicemanProfile(customerCommentResponse.servicemanFirstName, customerCommentResponse.servicemanLastName, customerCommentResponse.servicemanPhotoId, "", "", "", "", "", "", customerCommentResponse.servicemanRatingScore, customerCommentResponse.servicemanCompletedRequestCount, -1, customerCommentResponse.haveCertificate, customerCommentResponse.servicemanLastLogin, -1, -1, customerCommentResponse.servicemanId, null, "")
                        NavigationHelper.startCommentFragment(
                            fm,
                            null,
                            servicemanFeature,
                            response.comments.toTypedArray()
                        )
                    }

                    override fun onRefreshCall() {
                        callCustomerFactory(customerCommentResponse)
                    }
                })
        }

    }

    /**
     * Views are found with findViewById on every bind instead of being cached in fields.
     */
    inner class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun showView(position: Int, comment: Comment) {
            // In a horizontal list each card gets 20 dp on its outer edge and 5 dp toward its
            // neighbours, so adjacent cards are 10 dp apart. In a one-item list position 0 is
            // checked first, so that card gets 20 dp left and 5 dp right.
            if (!isVertical) {
                val cardView = LinearLayout.LayoutParams(horizontalItemViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
                if (position == 0)
                    cardView.setMargins(Utils.dpToPx(context, 20), 0, Utils.dpToPx(context, 5), 0)
                else if (position == commentList.size - 1)
                    cardView.setMargins(
                        Utils.dpToPx(context, 5),
                        0,
                        Utils.dpToPx(context, 20),
                        0
                    )
                else
                    cardView.setMargins(Utils.dpToPx(context, 5), 0, Utils.dpToPx(context, 5), 0)
                itemView.layoutParams = cardView
            }

            // Only one line of the comment is shown in the card; tapping opens the dialog with the
            // full comment.
            itemView.setOnClickListener {
                CommentShowDialog(context, comment).show()
            }

            /**
             * Check the user if is customer
             */
            if (AppcentApplication.clientPreferences.isCustomer()) {
                // Customers only see initials. For example "mehmet" with surname "kaya" becomes
                // "M**** K****". The text is cleared unless both names are non-blank.
                if (comment.customerFirstName.isNotBlank() && comment.customerLastName.isNotBlank())
                    itemView.findViewById<TextView>(R.id.tvCustomerFullName)
                        ?.let {
                            it.text =
                                ("${comment.customerFirstName.substring(0, 1).toUpperCase()}****" +
                                        " ${comment.customerLastName.substring(0, 1).toUpperCase()}****")
                        }
                else itemView.findViewById<TextView>(R.id.tvCustomerFullName)?.text = ""
            } else {
                // Non-customers see the first name only, with one two-character sequence removed
                // from it.
                itemView.findViewById<TextView>(R.id.tvCustomerFullName)
                    ?.let {
                        it.text =
                            comment.customerFirstName.replace("" + 13.toChar() + 10.toChar(), "")
                    }
            }
            // regDate needs a date part before "T" that splits into three fields, year first. A
            // value of the form "YYYY-MM-DDThh:mm" is shown as "DD.MM.YYYY".
            val dates = comment.regDate.split("T")
            val dateArray = dates[0].replace("-", ".").split(".")
            val day = dateArray[2]
            val month = dateArray[1]
            val year = dateArray[0]
            itemView.findViewById<TextView>(R.id.tvCommentDate)
                ?.let { it.text = "$day.$month.$year" }
            itemView.findViewById<TextView>(R.id.tvComment)
                ?.let {
                    it.text = comment.comment
                }
            // Unlike the lookups above, this call has no null check, so the layout must contain
            // tvComment.
            itemView.findViewById<TextView>(R.id.tvComment).setLines(1)

            // Stars are cleared first for the same reason as in the summary card, because holders
            // are reused.
            itemView.findViewById<LinearLayout>(R.id.llRatingScore)?.removeAllViews()
            for (ratingCounter in 0..4) {
                // A comment with ratingScore 4 gets four filled stars and one ic_blue_star. Filled
                // stars are ic_blue_star_selected when the comment's userId matches the signed-in
                // user and orange otherwise; a score of 0 gives five ic_blue_star.
                if (ratingCounter <= comment.ratingScore - 1 && comment.ratingScore != 0) {
                    val ivStar = ImageView(context)
                    ivStar.adjustViewBounds = true
                    if (comment.userId == AppcentApplication.clientPreferences.userId) {
                        ivStar.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_blue_star_selected
                            )
                        )
                    } else {
                        ivStar.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_orange_star
                            )
                        )
                    }
                    itemView.findViewById<LinearLayout>(R.id.llRatingScore)?.addView(ivStar)
                    continue
                }
                val ivStar = ImageView(context)
                ivStar.adjustViewBounds = true
                ivStar.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_blue_star
                    )
                )
                itemView.findViewById<LinearLayout>(R.id.llRatingScore)?.addView(ivStar)
            }
        }
    }

    /**
     * Looks up the placeholder image, text and button views, but binding sets only the text.
     */
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var ivEmpty = itemView.findViewById<ImageView>(R.id.ivEmpty)
        private var tvEmpty = itemView.findViewById<TextView>(R.id.tvEmpty)
        private var flEmptyButton = itemView.findViewById<FrameLayout>(R.id.flEmptyButton)
        private var tvEmptyButton = itemView.findViewById<TextView>(R.id.tvEmptyButton)

        fun showEmptyView() {
            // Binding writes the same fixed message every time, whatever the list contents are.
            tvEmpty.text = "Henüz hiç bir ustaya yorum yapmadınız."
        }
    }

}
