/*
 * A four-answer survey question card that keeps the answer backgrounds, the text colors and an
 * error card in step with the selected radio button. Each constructor inflates the layout and
 * binds the child views, so every setter below can use them at once. User taps enter through the
 * RadioGroup listener and calls from code enter through setSelectedAnswer; both paths end in the
 * same branch, which highlights the chosen answer and reports its number 1..4 to the registered
 * callback. setNotSelectError turns the text to the error color and shows the error card, and the
 * next selection undoes both.
 */
package com.obsalin.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obsalin.R

class SurveyQuestionView : ConstraintLayout {

    /**
     * These lateinit fields are assigned in initAttrs, which every constructor calls, so they are
     * set before any other method can run.
     */
    lateinit var question: TextView
    lateinit var answer1: RadioButton
    lateinit var answer2: RadioButton
    lateinit var answer3: RadioButton
    lateinit var answer4: RadioButton
    lateinit var rgAnswers: RadioGroup
    lateinit var cvError: CardView

    constructor(context: Context) : super(context) {
        initAttrs(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context)
    }

    /**
     * The layout is inflated into this view, so findViewById searches only this question's
     * children and several of these views can share one screen without their ids clashing.
     */
    private fun initAttrs(context: Context) {
        inflate(context, R.layout.view_survey_question, this)
        question = findViewById(R.id.tvQuestion)
        rgAnswers = findViewById(R.id.rgAnswers)
        answer1 = findViewById(R.id.rbAnswer1)
        answer2 = findViewById(R.id.rbAnswer2)
        answer3 = findViewById(R.id.rbAnswer3)
        answer4 = findViewById(R.id.rbAnswer4)
        cvError = findViewById(R.id.cvError)

        // Both a user tap and a programmatic check of one of the buttons pass through here, which
        // turns the group's checked view id into a call to setSelectedAnswer.
        rgAnswers.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                setSelectedAnswer(context,group!!.checkedRadioButtonId)
            }

        })



    }

    /**
     * Receives the answer number 1..4 rather than a view id. A later call to onClickListener
     * replaces the earlier callback, and while this is null, selections still update the view.
     */
    private var listener : ((Int) -> Unit)? = null
    fun onClickListener( function: (Int)->Unit) {
        this.listener = function
    }


    // id is either a radio button view id or the answer number 1..4
    fun setSelectedAnswer(context:Context,id: Int) {
        // An id that matches no branch, such as -1 from a cleared group, changes no background and
        // calls no listener, but the colors below are still reset and the error card is hidden.
        when (id) {
            R.id.rbAnswer1,1 -> {
                // If this button was not yet checked, checking it re-enters this method through
                // the group listener, which finishes the work, so this call returns at once.
                if (!answer1.isChecked) { answer1.isChecked = true; return }
                answer1.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_blue_radio_button))
                answer2.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer3.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer4.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                listener?.invoke(1)
            }
            R.id.rbAnswer2,2 -> {
                // This early return works the same way as in the first branch, so the listener
                // runs once per selection, from the re-entered call.
                if (!answer2.isChecked) { answer2.isChecked = true; return }
                answer2.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_blue_radio_button))
                answer1.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer3.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer4.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                listener?.invoke(2)
            }
            R.id.rbAnswer3,3 -> {
                if (!answer3.isChecked) { answer3.isChecked = true; return }
                answer3.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_blue_radio_button))
                answer2.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer1.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer4.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                listener?.invoke(3)
            }
            R.id.rbAnswer4,4 -> {
                if (!answer4.isChecked) { answer4.isChecked = true; return }
                answer4.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_blue_radio_button))
                answer2.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer3.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                answer1.setBackgroundDrawable(context.resources.getDrawable(R.drawable.border_gray_button))
                listener?.invoke(4)
            }
        }
        // This runs only in a call that reached a branch's end or matched no branch. After an
        // early return, the re-entered call has already done this reset.
        question.setTextColor(Color.parseColor("#202b3b"))
        answer1.setTextColor(Color.parseColor("#202b3b"))
        answer2.setTextColor(Color.parseColor("#202b3b"))
        answer3.setTextColor(Color.parseColor("#202b3b"))
        answer4.setTextColor(Color.parseColor("#202b3b"))
        cvError.visibility = View.GONE
    }

    fun setQuestion(text: String) {
        question.text = text
    }

    fun setAnswer1(text: String) {
        answer1.text = text
    }

    fun setAnswer2(text: String) {
        answer2.text = text
    }

    fun setAnswer3(text: String) {
        answer3.text = text
    }

    fun setAnswer4(text: String) {
        answer4.text = text
    }

    /**
     * These colors and the visible card stay until the next completed setSelectedAnswer call
     * resets them. Calling this twice gives the same result as calling it once.
     */
    fun setNotSelectError() {
        question.setTextColor(Color.parseColor("#ff3b30"))
        answer1.setTextColor(Color.parseColor("#ff3b30"))
        answer2.setTextColor(Color.parseColor("#ff3b30"))
        answer3.setTextColor(Color.parseColor("#ff3b30"))
        answer4.setTextColor(Color.parseColor("#ff3b30"))
        cvError.visibility = View.VISIBLE

    }


}
