/*
 * Checks the rules the login flows depend on. It maps status codes to login results with
 * LoginHelper.getLoginStatus and checks the login screen's empty-field toasts. It also checks the
 * server's refusals shown inline or in a blocking dialog, and where a half-finished stored session
 * is sent on launch. The tests build on LoginSteps for screen helpers and user seeding.
 */
package com.obsalin.activity.login

import android.content.Intent
import android.view.View
import com.obsalin.R
import com.obsalin.activity.ForgottenPasswordActivity.ForgottenPasswordActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.helper.LoginHelper
import com.obsalin.helper.LoginResultType
import com.obsalin.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the login jobs rest on: status codes, input checks, refusals, stored-session routing. */
class LoginRulesTest : LoginSteps() {
    @Test
    fun loginStatusNeedsBothCodesForSuccess() {
        val ok = "lnH1Ud6xztg="
        assertEquals(LoginResultType.success, LoginHelper.getLoginStatus(ok, ok, ""))
        assertEquals(LoginResultType.wrongPassword, LoginHelper.getLoginStatus(ok, "mEQwIVSTEzA=", ""))
        assertEquals(LoginResultType.waitingStoreActivation, LoginHelper.getLoginStatus("+AjS2+HyH9U=", "mEQwIVSTEzA=", ""))
        // The remaining results are chosen by the first argument alone with an empty second one,
        // and an empty first argument falls through to unknown.
        assertEquals(LoginResultType.waitingOTP, LoginHelper.getLoginStatus("-1", "", ""))
        assertEquals(LoginResultType.passwordBlocked, LoginHelper.getLoginStatus("Hiw8Rt4XPc4=", "", ""))
        assertEquals(LoginResultType.unknownUser, LoginHelper.getLoginStatus("l1Wei3bfbi8=", "", ""))
        assertEquals(LoginResultType.unknown, LoginHelper.getLoginStatus("", "", ""))
    }

    @Test
    fun loginChecksInputAndShowsTheServersRefusals() {
        val phone = seedUser(newPhone(), customer = false)
        prefs.isCustomer = false
        val login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", false))
        // The empty phone is reported before the password, so the password toast appears only once
        // a phone is typed.
        click(login, R.id.tvLogin)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Telefon numaranızı giriniz."))
        type(login, R.id.etPhone, phone)
        click(login, R.id.tvLogin)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Şifrenizi giriniz."))

        // Hiding llWrongPass before each try stops the wait from passing on the previous attempt's
        // error. The wait ends on either the inline error or a showing dialog with a tvDone
        // button.
        fun attempt(phone: String, password: String) {
            type(login, R.id.etPhone, phone)
            type(login, R.id.etPassword, password)
            login.findViewById<View>(R.id.llWrongPass).visibility = View.INVISIBLE
            click(login, R.id.tvLogin)
            waitFor(what = "the login answer") { login.findViewById<View>(R.id.llWrongPass).visibility == View.VISIBLE ||
                ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.tvDone) != null } == true }
        }
        // An unregistered phone gives the unknown-user message inline.
        attempt(newPhone(), PASSWORD)
        assertEquals("Bu kullanıcı geçersizdir.", text(login, R.id.tvLoginErrorMessage))
        // The first four wrong passwords each show the inline wrong-password message without
        // blocking.
        repeat(4) {
            attempt(phone, "Yanlis123")
            assertEquals("Hatalı bir telefon veya şifre girdiniz.", text(login, R.id.tvLoginErrorMessage))
        }
        attempt(phone, "Yanlis123") // the fifth wrong password blocks the account
        val blocked = ShadowDialog.getLatestDialog()
        assertTrue(texts(blocked.window!!.decorView).contains("Hesabınız bloke edilmiştir. Lütfen yeni bir şifre belirleyiniz."))
        // Clearing the queue just before tvDone makes next() return the screen the dialog's button
        // opens.
        shadowOf(app).clearNextStartedActivities()
        assertEquals("Tamam", (blocked.findViewById<View>(R.id.tvDone) as android.widget.TextView).text.toString())
        blocked.findViewById<View>(R.id.tvDone).performClick()
        val forgotten = next()
        assertTrue(forgotten is ForgottenPasswordActivity)
        // The default passed here is true, so reading false proves the serviceman role was put
        // into the intent explicitly.
        assertEquals(false, forgotten.intent.getBooleanExtra("isCustomer", true))
    }

    @Test
    fun storedSessionOfAnUnactivatedAccountGoesBackToProfileSelection() {
        prefs.isCustomer = true
        prefs.isCustomerGuest(false)
        // A nextToken with no completed activation makes launch route back to profile selection
        // and reset the stored accessToken to Constant.accessToken.
        prefs.nextToken = "left-from-an-unfinished-signup"
        prefs.accessToken = "old"
        assertTrue(launch() is ProfileSelectionActivity)
        assertEquals(Constant.accessToken, prefs.accessToken)
    }
}
