/*
 * Text helpers for Turkish-locale word capitalization, whole-text spans for a typeface, size or
 * bold style, and fixed +90 phone layouts.
 */
package com.obsalin.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import java.util.Locale

object StringTools {
    fun capitalizeFirstCharacters(str: String?): String {
        // Example: "ISTANBUL ili" lowercases under the Turkish locale to "ıstanbul ili" and
        // becomes "Istanbul İli". The text splits at each single space, so runs of spaces survive
        // and only trailing ones are trimmed.
        if (str.isNullOrBlank()) return ""

        return str.lowercase(Locale("tr", "TR"))
            .split(" ")
            .map { it.replaceFirstChar { c -> c.titlecase(Locale("tr", "TR")) } }
            .joinToString(" ") { it }.trimEnd()
    }

    fun createWithFontSpanable(text: String, font: Typeface, fontSize: Int?): SpannableString {
        val name = SpannableString(text)
        name.setSpan(CustomTypefaceSpan("", font), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Size is in dip because AbsoluteSizeSpan is given true, and a null fontSize adds no size
        // span.
        fontSize?.let { name.setSpan(AbsoluteSizeSpan(it, true), 0,text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }

        return name
    }

    fun createSpanable(text: String, bold: Boolean): SpannableString {
        val spanableString = SpannableString(text)
        if (bold)
            spanableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                spanableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        else
            spanableString.setSpan(
                StyleSpan(Typeface.NORMAL),
                0,
                spanableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        return spanableString
    }

    /**
     * Needs at least 10 characters, or substring throws, and any characters beyond 10 are ignored.
     * Example: "5321234567" gives "+90 532 123 45 67".
     */
    fun formatPhoneNumberForEdittext(phone: String) : String {
        val first = phone.substring(0, 3)
        val second = phone.substring(3, 6)
        val last = phone.substring(6, 8)
        val last2 = phone.substring(8, 10)

        return "+90 $first $second $last $last2"
    }

    /**
     * Same split as above, with the first group in parentheses: "+90 (532) 123 45 67".
     */
    fun formatPhoneNumber(phone: String) : String {
        val first = phone.substring(0, 3)
        val second = phone.substring(3, 6)
        val last = phone.substring(6, 8)
        val last2 = phone.substring(8, 10)

        return "+90 ($first) $second $last $last2"
    }
}
