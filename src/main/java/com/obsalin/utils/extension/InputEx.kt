/*
 * Phone input helpers built on the mask "+90 5## ### ## ##": phoneFormat caps the field at 17
 * characters, exactly the mask's length, and attaches MaskTextWatcher; phoneUnformat keeps the
 * characters at mask positions that isPlaceHolder accepts.
 */
package com.obsalin.utils.extension

import android.text.InputFilter
import android.widget.EditText
import com.obsalin.utils.MaskTextWatcher
import com.obsalin.utils.isPlaceHolder

fun EditText.phoneFormat() {
    filters = arrayOf(InputFilter.LengthFilter(17))
    addTextChangedListener(MaskTextWatcher(this, "+90 5## ### ## ##"))
}

fun String.phoneUnformat(): String? {
    // Empty input gives null rather than an empty string, and characters beyond position 17 are
    // ignored.
    if (isEmpty()) return null
    val sbNums = StringBuilder()
    var i = 0
    while (i < length && i < "+90 5## ### ## ##".length) {
        if (i < length && isPlaceHolder("+90 5## ### ## ##"[i])) {
            sbNums.append(get(i))
        }

        i++
    }

    return sbNums.toString()
}
