/*
 * Drives the login screens end to end through phone login, Facebook sign-in and the
 * forgotten-password route, and checks where each one lands. Each test seeds or registers a user
 * through the shared LoginSteps helpers, then clicks through real activities. clickThrough and
 * next pick up the screen each click starts, and asserts read the stored preferences, toasts and
 * BackendServer's sent codes. The forgotten-password tests share requestCode to reach the code
 * screen. They then feed codes in with pin, using the right code last so a wrong guess can never
 * match.
 */
package com.obsalin.activity.login

import android.app.Activity
import android.content.Intent
import android.view.View
import com.facebook.LocalAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.R
import com.obsalin.activity.CodeValidationActivity.CodeValidationActivity
import com.obsalin.activity.CreateNewPasswordActivity.CreateNewPasswordActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.ForgottenPasswordActivity.ForgottenPasswordActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.activity.RegisterNewUserActivity.RegisterNewUserActivity
import com.obsalin.activity.ServicemanActivationActivity.ServicemanActivationActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.ralrirel.devs.pincodeview.PinCodeView
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 6-11: phone and Facebook logins, and the forgotten-password route. */
class LoginAccountTest : LoginSteps() {
    /**
     * Falls back to an empty string when no toast has been shown, so the contains checks fail as
     * plain assertions rather than throwing on null.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString() ?: ""

    /**
     * Writes straight into the first child of the PinCodeView, which must be an EditText or the
     * cast throws; setting the full code there is what makes the screen check it.
     */
    private fun pin(a: Activity, code: String) =
        (a.findViewById<PinCodeView>(R.id.pcdVerificationCodeCs).getChildAt(0) as android.widget.EditText).setText(code)

    /** Login (as the role chosen) → "Şifremi unuttum" → the phone sent: the code screen. */
    private fun requestCode(phone: String, customer: Boolean): Activity {
        // The stored role and the intent extra are set to the same value so the login screen and
        // the later screens agree on customer or serviceman.
        prefs.isCustomer = customer
        val login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", customer))
        type(login, R.id.etPhone, phone)
        // The phone typed on the login screen is carried into the forgotten-password screen, so
        // that screen's send button goes to this phone.
        val forgotten = clickThrough(login, R.id.tvForgottenPassword)
        return clickThrough(forgotten, R.id.rlSendTemporaryCode)
    }

    @Test
    fun guestLogsInAsCustomerFromTheProfileTab() {
        val phone = seedUser(newPhone(), customer = true)
        val main = enterAsGuest()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bnCustomer)
        // Emptying the started-activity queue first means next() returns only the login screen
        // that the tab selection opens.
        shadowOf(app).clearNextStartedActivities()
        tabs.selectedItemId = R.id.action_customer_profile
        val login = next()
        shadowOf(login).setIsTaskRoot(false) // opened over the main page, which stays below it
        assertTrue(login.intent.getBooleanExtra("isFromCustomerProfile", false))
        type(login, R.id.etPhone, phone)
        type(login, R.id.etPassword, PASSWORD)
        click(login, R.id.tvLogin)
        // A successful login finishes the login screen and returns to the main page under it
        // rather than starting a new one.
        waitFor(what = "the login") { login.isFinishing }
        assertFalse(prefs.isCustomerGuest)
        // a member's profile tab opens the profile, not the login
        tabs.selectedItemId = R.id.action_customer_profile
        // After login the same tab selection starts no activity at all; a non-null entry here
        // would mean the login was opened again.
        assertNull(shadowOf(app).peekNextStartedActivity())
        // Fetching the profile with the tokens the login stored proves the session belongs to the
        // seeded phone.
        assertEquals(phone, post("customer/Get", mapOf("AccessToken" to prefs.accessToken), prefs.nextToken)
            .getAsJsonObject("Profile")["Phone"].asString)
    }

    @Test
    fun servicemanLogsInOrIsSentToStoreActivation() {
        val phone = seedUser(newPhone(), customer = false)
        // Profile selection's serviceman card opens its tutorial, and tvRightText skips it to the
        // login screen.
        val login = clickThrough(clickThrough(launch(), R.id.rlServiceman), R.id.tvRightText)
        type(login, R.id.etPhone, phone)
        type(login, R.id.etPassword, PASSWORD)
        assertTrue(clickThrough(login, R.id.tvLogin) is ServicemanMainPageActivity)
        // A good serviceman login leaves both a non-empty nextToken and the activated flag behind.
        assertTrue(prefs.nextToken.isNotEmpty() && prefs.isAccountActivated)

        // A freshly registered serviceman has not answered the survey, so the same login lands on
        // the activation page instead of the main page.
        val waiting = newPhone()
        register(waiting, customer = false)
        assertTrue(login(waiting, customer = false) is ServicemanActivationActivity)
    }

    @Test
    fun facebookSignsInKnownUsersAndPrefillsNewOnes() {
        // Fills the Facebook SDK's local-account preference file; commit writes synchronously, so
        // the values are in place before the Facebook button reads them.
        app.getSharedPreferences("com.facebook.sdk.LocalAccount", 0).edit().putString("first_name", "Deniz")
            .putString("last_name", "Ak").putString("email", "deniz@example.com").putString("birthday", "05/21/1990").commit()
        prefs.isCustomer = true
        var login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", true))
        // No account has this Facebook id yet, so the button opens registration instead of logging
        // in.
        assertTrue(clickThrough(login, R.id.rlFacebookRegister) is RegisterNewUserActivity)
        val customer = prefs.customer!!
        // The birthday comes back reordered from month/day/year to day/month/year, and the
        // Facebook id is kept as the customer's facebookCode.
        assertEquals(listOf("Deniz", "Ak", "deniz@example.com", "21/05/1990", LocalAccount.id()),
            listOf(customer.firstName, customer.lastName, customer.email, customer.birthDate, customer.facebookCode))

        // Once a customer carries the same FacebookCode, the button logs in and finishes the login
        // screen, which clears the guest flag.
        register(newPhone(), customer = true, "FacebookCode" to LocalAccount.id())
        login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", true))
        click(login, R.id.rlFacebookRegister)
        waitFor(what = "the Facebook login") { login.isFinishing }
        assertFalse(prefs.isCustomerGuest)

        // register adds the signup token to the verify answer; it is kept here to act for this
        // serviceman on the server later.
        val session = register(newPhone(), customer = false, "FacebookCode" to LocalAccount.id())["Token"].asString
        prefs.isCustomer = false
        login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", false))
        assertTrue(clickThrough(login, R.id.rlFacebookRegister) is ServicemanActivationActivity) // awaiting the store
        // Answering the survey on the server and then reading the serviceman's situation is what
        // moves him out of the waiting state, so the next Facebook login reaches the main page.
        post("serviceman/AnswerQuestions", mapOf("AccessToken" to session, "Type" to 2, "ServiceId" to 101, "Answer" to "1|2|2|1"))
        post("serviceman/ServicemanSituation/Search", mapOf("AccessToken" to session)) // the survey made him a member
        login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", false))
        assertTrue(clickThrough(login, R.id.rlFacebookRegister) is ServicemanMainPageActivity)

        // Facebook's screen closed without signing in
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(login, 0xface, Activity.RESULT_CANCELED, null)
        assertTrue(toast().contains("Giriş İptal Edildi"))
    }

    @Test
    fun forgottenPasswordSendsAnSmsCode() {
        val phone = seedUser(newPhone(), customer = true)
        val login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", true))
        type(login, R.id.etPhone, phone)
        val forgotten = clickThrough(login, R.id.tvForgottenPassword)
        assertTrue(forgotten is ForgottenPasswordActivity)
        // The phone field holds a formatted number; keeping only the digits and dropping a leading
        // 90 gives back the bare number that was seeded.
        assertEquals(phone, text(forgotten, R.id.etPhone).filter { it.isDigit() }.removePrefix("90"))
        // A three-digit number fails the local phone check, so a toast is shown and no code screen
        // starts.
        type(forgotten, R.id.etPhone, "512")
        click(forgotten, R.id.rlSendTemporaryCode)
        assertTrue(toast().contains("Telefon numaranızı kontrol ediniz."))
        assertNull(shadowOf(app).peekNextStartedActivity())

        type(forgotten, R.id.etPhone, phone)
        val code = clickThrough(forgotten, R.id.rlSendTemporaryCode)
        assertTrue(code is CodeValidationActivity)
        assertTrue(toast().contains("SMS kodu gönderildi"))
        assertEquals("Geçici Şifre", text(code, R.id.tvTitle))
        // BackendServer records the code it sent to this phone; a six-character code shows the SMS
        // really went out.
        assertEquals(6, BackendServer.lastCode(phone)!!.length)
    }

    @Test
    fun temporaryCodeOpensTheNewPasswordScreen() {
        val phone = seedUser(newPhone(), customer = true)
        val code = requestCode(phone, customer = true)
        click(code, R.id.rlCheck)
        assertTrue(toast().contains("Aktivasyon kodunu girmeniz gerekmektedir."))
        val right = BackendServer.lastCode(phone)!!
        // The wrong code is picked so it can never equal the right one: "111111" when the right
        // code is "000000", otherwise "000000".
        pin(code, if (right == "000000") "111111" else "000000")
        // The refusal comes from the server, so the test waits for the toast and then checks that
        // nothing was started.
        waitFor(what = "the server's refusal") { toast().contains("Doğrulama kodu hatalı.") }
        assertNull(shadowOf(app).peekNextStartedActivity())
        pin(code, right)
        waitFor(what = "the new-password screen") { shadowOf(app).peekNextStartedActivity() != null }
        val create = next()
        assertTrue(create is CreateNewPasswordActivity)
        // The new-password screen receives the accepted code as its "otp" extra, and the code
        // screen closes behind it.
        assertEquals(right, create.intent.getStringExtra("otp"))
        assertTrue(code.isFinishing)
    }

    @Test
    fun newPasswordLogsInAutomatically() {
        val phone = seedUser(newPhone(), customer = false)
        val code = requestCode(phone, customer = false)
        pin(code, BackendServer.lastCode(phone)!!)
        waitFor(what = "the new-password screen") { shadowOf(app).peekNextStartedActivity() != null }
        val create = next()
        // A four-letter password is under the eight-character minimum.
        type(create, R.id.etPassword, "kisa")
        click(create, R.id.rlCreatePassword) // shorter than 8: the button does nothing
        assertNull(shadowOf(app).peekNextStartedActivity())
        type(create, R.id.etPassword, "YeniSifre99")
        // Saving a valid new password logs the serviceman straight in, without going back through
        // the login screen.
        assertTrue(clickThrough(create, R.id.rlCreatePassword) is ServicemanMainPageActivity)
        // Signing in on the server with the new password returns the same status value that
        // LoginRulesTest treats as success, so the password really changed.
        assertEquals("lnH1Ud6xztg=", post("Serviceman/SigninV2", mapOf("PhoneNumber" to phone, "Password" to "YeniSifre99"))["Status"].asString)
    }
}
