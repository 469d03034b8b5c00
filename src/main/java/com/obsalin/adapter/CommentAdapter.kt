/*
 * Binds a list of Comment objects into a RecyclerView, either stacked vertically or as a
 * horizontal strip of fixed-width cards sized from the screen width. When commentList is null or
 * empty, the adapter still reports one item and binds it as a message row, hiding llContainer and
 * showing tvMessage. For real comments, onBindViewHolder fills in the name, date, one-line text
 * and a five-star row. Tapping a comment opens CommentShowDialog with it. Name masking and star
 * colour depend on the client preferences read from AppcentApplication.
 */
package com.obsalin.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.dialog.CommentShowDialog.CommentShowDialog
import com.obsalin.model.Comment
import com.obsalin.utils.Utils

/**
 * context must be an Activity, because init casts it to read the display metrics; any other
 * Context throws ClassCastException during construction.
 */
internal class CommentAdapter(val context: Context, var commentList: List<Comment>?, var isVertical: Boolean) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    private val displayMetrics: DisplayMetrics = DisplayMetrics()
    private var screenWidth: Int = -1
    private var horizontalItemViewWidth: Int = -1

    init {
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        // Card width is the screen width divided by 1.17 and truncated. For example, 1080 px /
        // 1.17 ≈ 923.08, which gives 923 px.
        horizontalItemViewWidth = (screenWidth / 1.17).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommentAdapter.ViewHolder, position: Int) {
        // Uses the same test as getItemCount, so the single placeholder position reported for an
        // empty list always lands in the message branch.
        if (commentList != null && commentList!!.size > 0) {
            val comment = commentList!![position]
            holder.llContainer.visibility = View.VISIBLE
            holder.tvMessage.visibility = View.GONE

            if (!isVertical) {
                // Only horizontal mode forces a width; vertical items keep the layout's own
                // params.
                val params = LinearLayout.LayoutParams(horizontalItemViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

                // The first card gets 20dp on the left and the last card 20dp on the right, while
                // inner edges get 5dp, so neighbouring cards sit 10dp apart. A one-item list takes
                // only the first branch, so its right margin is 5dp.
                if (position == 0) {
                    params.setMargins(Utils.dpToPx(context, 20), 0, Utils.dpToPx(context, 5), 0)
                } else if (position == commentList!!.size - 1) {
                    params.setMargins(Utils.dpToPx(context, 5), 0, Utils.dpToPx(context, 20), 0)
                } else {
                    params.setMargins(Utils.dpToPx(context, 5), 0, Utils.dpToPx(context, 5), 0)
                }

                holder.itemView.layoutParams = params
            }


            // The listener is set again on every bind, so a recycled view opens the comment at its
            // current position.
            holder.itemView.setOnClickListener(View.OnClickListener {
                CommentShowDialog(context, commentList!![position]).show()
            })

            // Customers see only initials, e.g. "A**** B****". If either name is blank, the text
            // is cleared.
            if (AppcentApplication.getClientPreferences().isCustomer) {
                // The isBlank checks ensure each name has at least one character for substring(0,
                // 1) to take.
                if (!comment.customerFirstName.isBlank() && !comment.customerLastName.isBlank()) {
                    holder.tvCustomerFullName?.let {
                        it.text = comment.customerFirstName.substring(0, 1).toUpperCase() + "****" + " " +
                                "" + comment.customerLastName.substring(0, 1).toUpperCase() + "****"
                    }
                } else {
                    holder.tvCustomerFullName?.let { it.text = "" }
                }
            } else {
                // Non-customers see only the first name, with any "\r\n" pairs removed; the last
                // name is not shown.
                holder.tvCustomerFullName?.let {
                    it.text = comment.customerFirstName.replace("\r\n", "")
                }
            }

            // regDate is "yyyy-MM-ddT..."; keep the date part and split it into year, month, day
            val splitDate = comment.regDate.split("T")[0].replace("-", ".").split(".")

            // With the parts taken as year, month and day, the date is shown as day.month.year. A
            // regDate with fewer than three dash-separated parts makes splitDate[2] throw.
            val day = splitDate[2]
            val month = splitDate[1]
            val year = splitDate[0]

            holder.tvCommentDate?.let {
                it.text = "$day.$month.$year"
            }

            holder.tvComment?.let { it.text = comment.comment }
            // The list shows a single line; the whole Comment object is passed to
            // CommentShowDialog on tap.
            holder.tvComment?.let { it.setLines(1) }

            // Stars are added as new views on every bind, so a recycled row must be emptied first
            // or its stars would pile up.
            holder.llRatingScore?.let { it.removeAllViews() }

            // Draws exactly five stars, filling those with j < ratingScore. For a score of 3, j =
            // 0, 1 and 2 are filled and j = 3 and 4 use ic_blue_star. Scores above 5 fill all
            // five, and 0 or below fill none.
            for (j in 0..4) {
                if (j <= comment.ratingScore - 1 && comment.ratingScore != 0) {
                    val imgStar = ImageView(context)
                    imgStar.adjustViewBounds = true
                    // A comment written by the signed-in user has its filled stars drawn in blue;
                    // other users' stars are orange.
                    if (comment.userId == AppcentApplication.getClientPreferences().userId) {
                        imgStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_blue_star_selected))
                    } else {
                        imgStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_orange_star))
                    }

                    holder?.llRatingScore?.addView(imgStar)
                } else {
                    val imgStar = ImageView(context)
                    imgStar.adjustViewBounds = true
                    imgStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_blue_star))
                    holder?.llRatingScore?.addView(imgStar)
                }
            }
        } else {
            holder.llContainer.visibility = View.GONE
            holder.tvMessage.visibility = View.VISIBLE
        }

    }

    override fun getItemCount(): Int {
        // An empty or null list still reports 1, so onBindViewHolder can show the tvMessage row.
        return if (commentList != null && commentList!!.size > 0) {
            commentList!!.size
        } else {
            1
        }
    }

    /**
     * llContainer and tvMessage are used without null checks, so item_comment_new must contain
     * both ids; the other views are nullable and are skipped when missing.
     */
    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCustomerFullName: TextView? = itemView.findViewById<TextView>(R.id.tvCustomerFullName)
        val tvCommentDate: TextView? = itemView.findViewById<TextView>(R.id.tvCommentDate)
        val llRatingScore: LinearLayout? = itemView.findViewById<LinearLayout>(R.id.llRatingScore)
        val tvComment: TextView? = itemView.findViewById<TextView>(R.id.tvComment)
        val llContainer = itemView.findViewById<LinearLayout>(R.id.llContainer)
        val tvMessage = itemView.findViewById<TextView>(R.id.tvMessage)
    }
}
