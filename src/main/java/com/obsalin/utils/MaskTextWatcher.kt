/*
 * Reformats an EditText's text against a mask where '#' is a slot for one letter or digit and any
 * other character is a literal. After each edit, format rebuilds the text from the mask and swaps
 * it in with input filters lifted. It then moves the cursor if the text shrank and styles the
 * result, while selfChange keeps the watcher from handling its own replace.
 */
package com.obsalin.utils

import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.widget.EditText

class MaskTextWatcher(private val editText: EditText, private val mask: String) :
    TextWatcher {

    /**
     * True only while format runs from afterTextChanged, so the nested callback caused by
     * editable.replace returns at once.
     */
    private var selfChange = false

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (selfChange)
            return


        selfChange = true
        format(s)
        selfChange = false
    }

    fun format(editable: Editable?) {
        if (editable == null || editable.isEmpty()) return

        // Filters are lifted so that one such as a length limit cannot reject the rebuilt text,
        // and they are restored below.
        val filters: Array<out InputFilter>? = editable.filters
        editable.filters = arrayOfNulls(0)

        val sb = StringBuilder()
        val itr = editable.toMutableList()

        // Example with mask "### ##": "12345" becomes "123 45". A typed space that matches the
        // literal is consumed, and input past the last slot is dropped.
        val et: CharSequence = mask
        for (i in et.indices) {
            val m: Char = et[i]
            if (!itr.isNullOrEmpty()) {
                var c: Char = itr[0]
                if (isPlaceHolder(m)) {
                    if (!c.isLetterOrDigit()) {
                        // drop leading characters that are neither letters nor digits
                        val iter = itr.iterator()
                        for (item in iter) {
                            c = item
                            if (c.isLetterOrDigit()) break
                            iter.remove()
                        }
                    }
                    if(itr.isNotEmpty()) {
                        sb.append(c)
                        itr.removeAt(0)
                    }
                } else {
                    sb.append(m)
                    if (m == c)
                        itr.removeAt(0)
                }
            }
        }

        val oldLenght = editable.length
        val newLenght = sb.length
        editable.replace(0, oldLenght, sb, 0, newLenght)

        // Example with mask "### ##", text "123 4" and selectionStart 3: findCursorPosition steps
        // past the literal at mask index 3 and clamps the position to 5.
        if (newLenght < oldLenght) {
            val pos = findCursorPosition(editable, editText.selectionStart)
            editText.setSelection(pos)
        }

        editable.filters = filters

        // Text under four characters is bolded as a whole; otherwise characters from index 4 on
        // get a span using the Roboto-Regular asset.
        if(editable.length < 4)
            editable.setSpan(StyleSpan(Typeface.BOLD), 0, editable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        else {
            val font = Typeface.createFromAsset(editText.context.assets, "fonts/Roboto-Regular.ttf")
            editable.setSpan(CustomTypefaceSpan("", font), 4, editable.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }

    private fun findCursorPosition(text: Editable, start: Int): Int {
        if (text.isEmpty()) {
            return start
        } else {
            var pos = start + 1
            var lengthEditable = text.length
            val lengthMask = mask.length
            var curPos = start
            while (curPos < lengthMask) {
                if (!isPlaceHolder(mask[curPos])) {
                    curPos++
                    pos++
                    if (pos >= lengthEditable) {
                        pos = lengthEditable
                        break
                    }
                } else {
                    break
                }
            }
            return if (pos < lengthEditable) pos else lengthEditable
        }
    }
}
