/*
 * A LinearLayout that inflates a text input with a title, a "size/limit" counter and a colored
 * bottom bar, and keeps the counter and bar color in step with the input's length. A text watcher
 * sends each edit to infoUiConf, which picks one of three states from infoShowLimit and limit and
 * also tells the listener whether the input is empty. The setters change the hint, title, colors
 * and thresholds. setLimit also installs a length filter that caps the input at the new limit.
 * Color strings go through Color.parseColor, which throws IllegalArgumentException on a string it
 * cannot parse.
 */
package com.obsalin.view.CounterTextView

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obsalin.R

class CounterTextView : LinearLayout, ICounterTextView {

    private var hint = ""
    private var bottomBarColor = Color.parseColor("#ff7f00")
    private var infoSuccesColor = Color.parseColor("#7ed321")
    private var infoErrorColor = Color.parseColor("#ff3b30")
    /**
     * Default cap used by the counter text and the state checks. No length filter is installed
     * until setLimit runs, so before that the input can grow past it.
     */
    private var limit = 500 // Max Lineth 500
    /**
     * Length at which the counter becomes visible; it must stay below limit for the success range
     * to be non-empty.
     */
    private var infoShowLimit = 470 // Show lineth counter 470
    private var counterTextListener: CounterTextListener? = null

    private lateinit var textInput: EditText
    private lateinit var titleText: TextView
    private lateinit var infoText: TextView
    private lateinit var bottomBar: View


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr)
    }

    /**
     * Inflates the layout into this view and binds the child views. The watcher is attached only
     * after the bindings, because its callbacks use textInput, infoText and bottomBar.
     */
    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyle: Int) {
        inflate(context, R.layout.counter_text_view, this)
        textInput = findViewById(R.id.textInput)
        titleText = findViewById(R.id.titleText)
        infoText = findViewById(R.id.infoText)
        bottomBar = findViewById(R.id.bottomBar)

        listener()
    }

    private fun listener() {
        // All three callbacks recompute from the current text. afterTextChanged runs last with the
        // new length, so its result is the one left on screen.
        textInput.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                infoUiConf(textInput.text.toString().length)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                infoUiConf(textInput.text.toString().length)
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                infoUiConf(textInput.text.toString().length)
            }

        })
    }

    /**
     * For example, with limit 500 and infoShowLimit 470: size 100 hides the counter and uses the
     * default bar color; 480 shows "480/500" in the success color; 500 or more shows it in the
     * error color. The listener gets isEmpty(true) only when size is 0.
     */
    private fun infoUiConf(size: Int) {
        counterTextListener?.isEmpty(size == 0)
        infoText.text = "$size/$limit"
        if (size < infoShowLimit) {
            infoText.visibility = View.INVISIBLE
            bottomBar.setBackgroundColor(bottomBarColor)
        }else if (size in infoShowLimit .. limit - 1) {
            infoText.visibility = View.VISIBLE
            infoText.setTextColor(infoSuccesColor)
            bottomBar.setBackgroundColor(infoSuccesColor)
        }else if (size >= limit) {
            infoText.visibility = View.VISIBLE
            infoText.setTextColor(infoErrorColor)
            bottomBar.setBackgroundColor(infoErrorColor)
        }
    }

    override fun setCounterTextListener(listener: CounterTextListener) {
        this.counterTextListener = listener
    }

    override fun setHint(hint: String) {
        this.hint = hint
        textInput.hint = hint
    }

    override fun setBottomBarColor(color: String) {
        bottomBarColor = Color.parseColor(color)
        bottomBar.setBackgroundColor(bottomBarColor)
    }

    override fun setTitle(title: String?) {
        titleText.text = title
    }

    /**
     * Only stores the colors; they are applied the next time the text changes.
     */
    override fun setInfoTextColor(success: String, error: String) {
        infoSuccesColor = Color.parseColor(success)
        infoErrorColor = Color.parseColor(error)
    }

    override fun setLimit(limit: Int) {
        this.limit = limit
        setMaxLenght()
    }

    /**
     * Replaces every filter on the input with this single LengthFilter, so typed and set text is
     * cut to limit characters. The counter keeps the old limit until the next text change.
     */
    private fun setMaxLenght() {
        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = InputFilter.LengthFilter(limit)
        textInput.filters = filterArray
    }

    /**
     * Takes effect on the next text change; the current display is not recomputed.
     */
    override fun setInfoShowLimit(limit: Int) {
        infoShowLimit = limit
    }

    override fun setText(str: String?) {
        // Whitespace-only text counts as empty here. The setText call that follows then fires the
        // watcher, which reports by length, so the listener can get a second, different value.
        counterTextListener?.isEmpty(str.isNullOrBlank())
        textInput.setText(str)
    }

    override fun getText(): String {
        return textInput.text.toString()
    }

    interface CounterTextListener {
        fun isEmpty(isEmpty: Boolean)
    }
}
