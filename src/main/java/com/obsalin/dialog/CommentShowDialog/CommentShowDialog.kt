/*
 * Shows one Comment in a dialog built from the comment item layout, with the commenter's name, the
 * date, the text and a row of five stars. onCreate makes the window background transparent, dims
 * the screen behind it at 0.7, and sizes the window to full width and content height. It then
 * calls initListeners, which fills every view. What appears depends on clientPreferences:
 * customers see a masked name, and the star colour depends on whether the comment's userId matches
 * the stored user id.
 */
package com.obsalin.dialog.CommentShowDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.model.Comment

import java.util.Locale

class CommentShowDialog(context: Context, private var comment: Comment) : Dialog(context){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.item_comment_new)


        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.dimAmount = 0.7f
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initListeners()
    }

    private fun initListeners() {

        // Customers see only initials, e.g. first name "abc" and last name "def" become "A****
        // D****". If either name is blank, the name view keeps its layout text.
        if(AppcentApplication.clientPreferences.isCustomer){
            if (comment.customerFirstName.isNotBlank() && comment.customerLastName.isNotBlank()){
                findViewById<TextView>(R.id.tvCustomerFullName)?.text =
                    "${comment.customerFirstName.substring(0, 1).uppercase(Locale.getDefault())}****" +
                            " ${comment.customerLastName.substring(0, 1).uppercase(Locale.getDefault())}****"
            }
        }
        else{
            // Other users see the first name only, with "\r\n" sequences removed.
            findViewById<TextView>(R.id.tvCustomerFullName)?.text =
                comment.customerFirstName.replace("\r\n", "")
        }

        // regDate is cut at "T" and its dashes become dots, so "YYYY-MM-DDThh:mm" splits into
        // year, month and day, shown as "DD.MM.YYYY".
        val commentDate = comment.regDate.split("T")[0].replace("-", ".").split(".")
        val day = commentDate[2]
        val month = commentDate[1]
        val year = commentDate[0]
        findViewById<TextView>(R.id.tvCommentDate)?.text = "$day.$month.$year"
        findViewById<TextView>(R.id.tvComment)?.text = comment.comment
        // The row is emptied first, so it holds exactly the five stars this loop adds.
        findViewById<LinearLayout>(R.id.llRatingScore)?.removeAllViews()

        for (k in 0..4) {
            // Star k is filled while k < ratingScore. A score of 3 gives three filled and two
            // empty stars, 0 gives five empty, and any score above 5 still gives five filled.
            if (k <= comment.ratingScore - 1 && comment.ratingScore != 0) {
                // Star image_like is filled.
                val starImage = ImageView(context)
                starImage.adjustViewBounds = true
                // The current user's own comment gets blue filled stars, and others get orange
                // ones.
                if (comment.userId == AppcentApplication.clientPreferences.getUserId()) {
                    starImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_blue_star_selected
                        )
                    )
                } else {
                    starImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_orange_star
                        )
                    )
                }
                findViewById<LinearLayout>(R.id.llRatingScore)?.addView(starImage)
            } else {
                // Star image_like is empty.
                val starImage = ImageView(context)
                starImage.adjustViewBounds = true
                starImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_blue_star))
                findViewById<LinearLayout>(R.id.llRatingScore)?.addView(starImage)
            }
        }
    }
}
