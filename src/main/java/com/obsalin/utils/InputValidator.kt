package com.obsalin.utils

import android.content.Context
import android.graphics.Typeface
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale

/**
 * The input rules of the login, register, password and certificate screens, and small helpers for
 * their text fields.
 */
object InputValidator {
    private val turkishLocale = Locale("tr", "TR")
    private const val VOWELS = "aeıioöuü"

    /**
     * The hint of til turns italic while its field has focus and back to normal when it leaves.
     * The field's own focus listener, if any, still runs.
     */
    fun setHintItalicOnFocus(til: TextInputLayout, context: Context?) {
        val editText = til.editText ?: return
        val previous = editText.onFocusChangeListener
        editText.setOnFocusChangeListener { view, hasFocus ->
            previous?.onFocusChange(view, hasFocus)
            til.typeface = Typeface.create(til.typeface, if (hasFocus) Typeface.ITALIC else Typeface.NORMAL)
        }
    }

    /** Shows the password as plain text when it is hidden, and hides it when it is shown. */
    fun showOrHidePasswordText(editText: EditText) {
        editText.transformationMethod =
                if (editText.transformationMethod == null) PasswordTransformationMethod() else null
        editText.setSelection(editText.text.length)
    }

    /** The digits of a masked number without the country code: "+90 532 123 45 67" -> "5321234567". */
    fun unformatPhoneNumber(phoneNumber: String): String {
        val digits = phoneNumber.filter { it.isDigit() }
        return if (digits.startsWith("90")) digits.substring(2) else digits
    }

    /** A Turkish cell phone number: 10 digits starting with 5. */
    fun isCellPhoneNumberValid(phoneNumber: String): Boolean = Regex("5\\d{9}").matches(phoneNumber)

    /** Trailing spaces are removed from the field when it loses focus. */
    fun trimEditTextLastSpace(editText: EditText) {
        val previous = editText.onFocusChangeListener
        editText.setOnFocusChangeListener { view, hasFocus ->
            previous?.onFocusChange(view, hasFocus)
            if (!hasFocus) editText.setText(trimTextLastSpaceFromEditText(editText))
        }
    }

    /** The field's text without trailing spaces. */
    fun trimTextLastSpaceFromEditText(editText: EditText): String = editText.text.toString().trimEnd()

    /** True when the text holds at least one character other than spaces. */
    fun isTextHaveSingleCharacter(text: String): Boolean = text.isNotBlank()

    /** Only Turkish or English letters and spaces. */
    fun isValidNameInTurkishOrEnglish(text: String): Boolean =
            Regex("[a-zA-ZçÇğĞıİöÖşŞüÜ ]+").matches(text)

    /** At least minLength characters, not counting leading and trailing spaces. */
    fun isMinTextLengthOk(text: String, minLength: Int): Boolean = text.trim().length >= minLength

    /** True when the same letter appears three or more times in a row, in either case. */
    fun isThreeSiblingLettersAreSame(text: String): Boolean =
            Regex("(\\p{L})\\1\\1").containsMatchIn(text.toLowerCase(turkishLocale))

    /** True when three or more vowels stand in a row. */
    fun isThreeSiblingLettersAreVowel(text: String): Boolean =
            Regex("[$VOWELS]{3}").containsMatchIn(text.toLowerCase(turkishLocale))

    /** True when four or more consonants stand in a row. */
    fun isFourSiblingLettersAreConsonant(text: String): Boolean =
            Regex("[\\p{L}&&[^$VOWELS]]{4}").containsMatchIn(text.toLowerCase(turkishLocale))

    fun isEmailValid(email: String?): Boolean = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * A Turkish identity number: 11 digits, the first not 0; the 10th digit is (7 x the sum of the
     * 1st, 3rd, 5th, 7th and 9th digits - the sum of the 2nd, 4th, 6th and 8th) mod 10, and the 11th
     * is the sum of the first ten mod 10.
     */
    fun chectTCNo(tcNo: String): Boolean {
        if (!Regex("[1-9]\\d{10}").matches(tcNo)) return false
        val d = tcNo.map { it - '0' }
        val odd = d[0] + d[2] + d[4] + d[6] + d[8]
        val even = d[1] + d[3] + d[5] + d[7]
        return ((odd * 7 - even) % 10 + 10) % 10 == d[9] && d.take(10).sum() % 10 == d[10]
    }
}
