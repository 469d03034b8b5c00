/*
 * Checks how MaskTextWatcher fits typed text into the phone mask "(###) ### ## ##".
 */
package com.obsalin.utils

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import com.obsalin.AppTest

class MaskTextWatcherTest : AppTest() {
    @Test
    fun phoneMaskSkipsSeparatorsAndDropsOverflow() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        editText.addTextChangedListener(MaskTextWatcher(editText, "(###) ### ## ##"))
        // The ten # slots take the first ten digits, 5,3,2,1,2,3,4,5,6,7; the dash is dropped and
        // 8999 is cut off.
        editText.setText("5-3212345678999")
        assertEquals("(532) 123 45 67", editText.text.toString())
        // Short input ends after its last digit, with no trailing mask characters.
        editText.setText("12")
        assertEquals("(12", editText.text.toString())
    }
}
