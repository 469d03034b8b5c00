package com.ralrirel.devs.pincodeview

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import com.ralrirel.devs.pincodeview.core.Listeners

/**
 * A box where the user types a numeric code. Its length comes from the layout's
 * `android:maxLength` (6 when not given); the listener fires each time the typed code reaches that
 * length.
 */
class PinCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val pinLength: Int =
        attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6) ?: 6
    private val editText = EditText(context)
    private var pinEnteredListener: Listeners.PinEnteredListener? = null

    /**
     * The digits typed so far.
     */
    val verificationCode: String?
        get() = editText.text?.toString()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(pinLength))
        editText.gravity = Gravity.CENTER
        editText.isSingleLine = true
        editText.typeface = Typeface.MONOSPACE
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        editText.letterSpacing = 0.5f
        editText.hint = "•".repeat(pinLength)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == pinLength) {
                    pinEnteredListener?.onPinEntered(s.toString())
                }
            }
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The listener hears the code each time the full code has been typed.
     */
    fun setPinEnteredListener(listener: Listeners.PinEnteredListener) {
        pinEnteredListener = listener
    }
}
