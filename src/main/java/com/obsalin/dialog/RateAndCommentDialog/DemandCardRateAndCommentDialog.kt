/*
 * Collects a star rating from 1 to 5 and an optional comment, then hands both to a registered
 * listener. onCreate builds the window, routes the star, save and close clicks to onClick, creates
 * the controller used for warnings, and picks the title from isCustomer. Each star tap sets
 * ratingScore and repaints all five stars. Save rejects a score of zero and otherwise passes the
 * trimmed comment on. Close cancels the dialog, but save never dismisses it.
 */
package com.obsalin.dialog.RateAndCommentDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.obsalin.R
import com.obsalin.utils.InputValidator
import kotlinx.android.synthetic.main.dialog_rate_and_comment.*

class DemandCardRateAndCommentDialog(
    context: Context,
    private val isCustomer: Boolean
) : Dialog(context), View.OnClickListener {

    // Keeps the constructor's context only to build the controller; every other call uses the
    // Dialog's own context.
    private var dialogContext = context

    // Assigned in onCreate and read only by the save click, which cannot fire until onCreate has
    // built the views.
    private lateinit var rateAndCommentDialogController: RateAndCommentDialogController

    // Stays null until a listener is set; until then, a valid save only hides the keyboard.
    private var onDemandCardRateAndCommentListener: OnDemandCardRateAndCommentListener? = null

    // This class only ever writes false here, when the close icon is tapped.
    var isVoteDone = false

    // Zero means no star has been chosen and blocks saving. Star taps set 1 to 5. Writing this
    // field from outside does not repaint the stars.
    var ratingScore = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rate_and_comment)

        // The synthetic view references resolve only after setContentView, so wiring has to follow
        // it.
        initListeners()

        // With a transparent background the layout's own shape shows. Writing attributes back is
        // what makes the window apply the 0.7 dim behind the dialog.
        this.window?.setBackgroundDrawableResource(android.R.color.transparent);
        val lp: WindowManager.LayoutParams? = this.window?.attributes
        lp?.dimAmount = 0.7f
        this.window?.attributes = lp

        rateAndCommentDialogController = RateAndCommentDialogController(dialogContext)


        InputValidator.setHintItalicOnFocus(tilComment, context)

        // Customers and non-customers see different title prompts. Nothing else in the dialog
        // depends on isCustomer.
        if (isCustomer) {
            tvTitle?.text = "Bu hizmetten memnun kaldınız mı?"
        } else {
            tvTitle?.text =
                "Bu müşterinin size karşı tutumunu değerlendirmek ister misiniz? Bilgileriniz gizli tutulacaktır."
        }


    }


    // The views are accessed without null checks, so calling this before setContentView fails
    // instead of silently skipping, unlike the photo dialog's safe calls.
    fun initListeners() {
        ivStr1.setOnClickListener(this)
        ivStr2.setOnClickListener(this)
        ivStr3.setOnClickListener(this)
        ivStr4.setOnClickListener(this)
        ivStr5.setOnClickListener(this)
        rlSave.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    // Uses the window token of the view that was tapped. Passing 0 as flags hides the keyboard
    // unconditionally.
    private fun removeKeyboard(view: View?) {

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    // saveData gets a score from 1 to 5 and a trimmed comment that may be empty.
    interface OnDemandCardRateAndCommentListener {

        fun saveData(ratingScore: Int, comment: String)

    }

    fun setOnDemandCardRateAndCommentListener(listener: OnDemandCardRateAndCommentListener) {
        onDemandCardRateAndCommentListener = listener
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                isVoteDone = false
                removeKeyboard(v)
                this.cancel()
            }
            // An unrated save shows a warning toast and returns before the keyboard is hidden or
            // the listener is called. The dialog stays open either way.
            R.id.rlSave -> {
                if (ratingScore == 0) {
                    rateAndCommentDialogController.showWarningToast("Lütfen puanlama alanını boş bırakmayınız.")
                    return
                }
                val comment = etComment.text.toString().trim()
                removeKeyboard(v)
                onDemandCardRateAndCommentListener?.saveData(ratingScore, comment)
            }
            // Tapping star n sets the score to n, fills stars 1 to n and clears the rest. For
            // example, tapping the third star after the fifth gives a score of 3, and stars 4 and
            // 5 revert to unselected.
            R.id.ivStr1 -> {
                ratingScore = 1
                ivStr1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr2.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
                ivStr3.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
                ivStr4.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
                ivStr5.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
            }

            R.id.ivStr2 -> {
                ratingScore = 2
                ivStr1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr3.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
                ivStr4.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
                ivStr5.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
            }
            R.id.ivStr3 -> {
                ratingScore = 3
                ivStr1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr4.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
                ivStr5.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
            }
            R.id.ivStr4 -> {
                ratingScore = 4
                ivStr1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr5.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_not_selected
                    )
                )
            }
            // The top score fills all five stars, so no star needs clearing.
            R.id.ivStr5 -> {
                ratingScore = 5
                ivStr1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                ivStr5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
            }
        }
    }

}
