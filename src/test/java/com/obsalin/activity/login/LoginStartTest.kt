/*
 * Holds the shared steps of the login tests together with the tests for app start. The abstract
 * LoginSteps wraps view lookups, clicks that wait for the next screen, guest entry through the
 * tutorial, and server-side signup plus SMS activation. LoginStartTest uses them to check several
 * start-up paths. These are routing from stored session state, the offline toast, the
 * forced-update dialog, the customer and serviceman cards with their tutorials, and refreshing or
 * ending an expired session. One test changes BackendServer's minimum version and puts it back in
 * a finally block so later tests see the normal value.
 */
package com.obsalin.activity.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import backend.BackendServer
import com.google.gson.JsonObject
import com.obsalin.AppTest
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CampaignActivity.CampaignActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.activity.ServicemanActivationActivity.ServicemanActivationActivity
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.activity.TutorialActivity.TutorialActivity
import com.obsalin.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Steps of the start and login jobs that several tests of this folder take. */
abstract class LoginSteps : AppTest() {
    /**
     * A getter, so every use reads the application's current preferences object instead of keeping
     * one captured at construction.
     */
    val prefs get() = AppcentApplication.clientPreferences

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * setText on the EditText triggers the same text watchers a user's typing would.
     */
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Clicks [id] on [a] and starts the screen the app asks for, once the stand-in has answered. */
    fun clickThrough(a: Activity, id: Int): Activity {
        // Clearing the queue first means the wait below can only be satisfied by an activity this
        // click starts.
        shadowOf(app).clearNextStartedActivities()
        click(a, id)
        waitFor(what = "a screen after the click") { shadowOf(app).peekNextStartedActivity() != null }
        return next()
    }

    /** From a clean start: the customer card, the campaign card and the 2-page tutorial. */
    fun enterAsGuest(): Activity {
        // Launch → customer card → the campaign screen's start button → tutorial.
        val tutorial = clickThrough(clickThrough(launch(), R.id.rlCustomer), R.id.rlStart)
        // The first click moves to the tutorial's second page, where the button reads the final
        // label; the next click leaves the tutorial.
        click(tutorial, R.id.rlStart)
        assertEquals("HEMEN BAŞLA", text(tutorial, R.id.tvStart))
        return clickThrough(tutorial, R.id.rlStart)
    }

    /** Signs up and activates a user on the stand-in (no serviceman survey); the verify answer. */
    fun register(phone: String, customer: Boolean, vararg extra: Pair<String, Any?>): JsonObject {
        // The role prefixes the activation calls, while the signup path is spelled per role with a
        // capital S for the serviceman.
        val role = if (customer) "customer" else "serviceman"
        // Extra pairs are added after the fixed fields, so a pair with the same key replaces the
        // fixed value; the token from the signup answer is then used for send and verify.
        val token = post(if (customer) "customer/Signup" else "Serviceman/Signup", mapOf("PhoneNumber" to phone,
            "Password" to PASSWORD, "FirstName" to "Ali", "LastName" to "Kaya", "Email" to "$phone@example.com",
            "ServiceIds" to listOf("Ab1Cd2Ef3Gh=")) + extra)["Token"].asString
        post("$role/ActivationCode/Send", mapOf("AccessToken" to token))
        // The code to verify is the one BackendServer recorded for this phone, and the signup
        // token is added to the verify answer so callers get both.
        return post("$role/ActivationCode/Verify", mapOf("AccessToken" to token, "ActivationCode" to BackendServer.lastCode(phone)))
            .apply { addProperty("Token", token) }
    }
}

/** Jobs 1-5 and 35: the start, the profile cards, the tutorial, the update check, the lost session. */
class LoginStartTest : LoginSteps() {
    @Test
    fun servicemanAwaitingStoreApprovalStartsOnActivationPageAndOfflineStartWarns() {
        val phone = newPhone()
        val verified = register(phone, customer = false)
        // what the serviceman's SMS activation left on the device
        prefs.isCustomer = false
        prefs.accessToken = verified["Token"].asString
        prefs.phoneNumber = phone
        prefs.nextToken = verified["nextToken"].asString
        prefs.refreshToken = verified["refreshToken"].asString
        prefs.isAccountActivated = true
        val activation = launch()
        assertTrue(activation is ServicemanActivationActivity)
        // A serviceman with no survey answered is shown the activation page with the "nonAnyCard"
        // situation.
        assertEquals("nonAnyCard", activation.intent.getStringExtra("servicemanSituationType"))

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, starting the splash shows the connection toast.
        shadowOf(cm).setActiveNetworkInfo(null)
        start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Lütfen internet bağlantınızı kontrol ediniz"))
    }

    @Test
    fun outdatedAppIsAskedToUpdate() {
        // A minimum version of 99.0 is above the app's version, so the splash asks for an update;
        // the finally block restores 1.0 for the other tests.
        BackendServer.setMinVersion("99.0")
        try {
            val splash = start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
            // The splash's video listener is invoked directly to stand for the video finishing,
            // which is when the version check leads to the dialog.
            shadowOf(splash.findViewById<VideoView>(R.id.mVideoView)).onCompletionListener.onCompletion(null)
            waitFor(what = "the update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Güncelleme", shadowOf(dialog).title.toString())
            // while the update is asked for, the splash goes nowhere
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
            assertTrue(shadowOf(app).peekNextStartedActivity() == null && !splash.isFinishing)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent from the queue; its view action and store
            // data show the positive button opens the app's store page.
            val store = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=com.obsalin", store.dataString)

            // "Daha Sonra" goes on to the next screen
            val later = start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
            shadowOf(later.findViewById<VideoView>(R.id.mVideoView)).onCompletionListener.onCompletion(null)
            // Identity comparison with the first dialog makes sure the wait ends on the second
            // splash's own dialog.
            waitFor(what = "the update dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it !== dialog && it?.isShowing == true } }
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
            // The negative button dismisses the prompt and the splash continues to profile
            // selection.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitFor(what = "the screen after the splash") { shadowOf(app).peekNextStartedActivity() != null }
            assertTrue(next() is ProfileSelectionActivity)
        } finally {
            BackendServer.setMinVersion("1.0")
        }
    }

    @Test
    fun customerCardEntersAsGuest() {
        val campaign = clickThrough(launch(), R.id.rlCustomer)
        assertTrue(campaign is CampaignActivity)
        assertTrue(prefs.isCustomer && prefs.isCustomerGuest)
        // The guest entry replaces the default Constant.accessToken with a token issued for the
        // guest.
        assertNotEquals(Constant.accessToken, prefs.accessToken) // the stand-in's guest token
    }

    @Test
    fun servicemanCardOpensItsTutorialThenLogin() {
        val tutorial = clickThrough(launch(), R.id.rlServiceman)
        assertTrue(tutorial is TutorialActivity)
        assertFalse(prefs.isCustomer)
        // The serviceman tutorial has four pages.
        assertEquals(4, (tutorial as TutorialActivity).findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpTutorial).adapter!!.count)
        val login = clickThrough(tutorial, R.id.tvRightText) // skip
        assertTrue(login is LoginActivity)
        // The default is true, so false proves the serviceman role was passed to the login screen.
        assertFalse(login.intent.getBooleanExtra("isCustomer", true))

        // the customer's tutorial skipped: a good login on the login screen opens the customer main page
        val phone = seedUser(newPhone(), customer = true)
        // Launch → customer card → campaign start → tutorial skipped with tvRightText → login.
        val customerLogin = clickThrough(clickThrough(clickThrough(launch(), R.id.rlCustomer), R.id.rlStart), R.id.tvRightText)
        type(customerLogin, R.id.etPhone, phone)
        type(customerLogin, R.id.etPassword, PASSWORD)
        assertTrue(clickThrough(customerLogin, R.id.tvLogin) is CustomerMainPageActivity)
        // The profile fetched with the app's session carries the logged-in phone.
        assertEquals(phone, asApp("customer/Get").getAsJsonObject("Profile")["Phone"].asString)
    }

    @Test
    fun tutorialLeadsGuestToMainPageAndServicemanToLoginOnce() {
        assertTrue(enterAsGuest() is CustomerMainPageActivity)
        // seen once: the next start goes straight to the main page
        assertTrue(clickThrough(launch(), R.id.rlCustomer) is CustomerMainPageActivity)

        val tutorial = clickThrough(launch(), R.id.rlServiceman)
        // Three clicks move through the four-page tutorial to its last page, where the button
        // shows the final label.
        repeat(3) { click(tutorial, R.id.rlStart) }
        assertEquals("HEMEN BAŞLA", text(tutorial, R.id.tvStart))
        assertTrue(clickThrough(tutorial, R.id.rlStart) is LoginActivity)
        // The serviceman tutorial is also shown only once; the next start goes to login directly.
        assertTrue(clickThrough(launch(), R.id.rlServiceman) is LoginActivity)
    }

    @Test
    fun expiredSessionIsRefreshedOrEndsOnProfileSelection() {
        val phone = seedUser(newPhone(), customer = true)
        login(phone, customer = true)
        // An expired nextToken is refreshed on launch with the stored refreshToken, and the main
        // page still opens.
        prefs.nextToken = "expired"
        assertTrue(launch() is CustomerMainPageActivity)
        assertNotEquals("expired", prefs.nextToken)
        // the refreshed token is the one the stand-in now accepts
        assertEquals(phone, post("customer/Get", mapOf("AccessToken" to prefs.accessToken), prefs.nextToken)
            .getAsJsonObject("Profile")["Phone"].asString)

        prefs.nextToken = "expired"
        // When the refresh token is refused too, the app logs out and restarts with the splash.
        prefs.refreshToken = "revoked"
        assertTrue(launch() is SplashActivity) // the logout restarts the app
        // The logout empties nextToken, resets accessToken to Constant.accessToken and clears the
        // activated flag, so the next launch reaches profile selection.
        assertEquals("", prefs.nextToken)
        assertEquals(Constant.accessToken, prefs.accessToken)
        assertFalse(prefs.isAccountActivated)
        assertTrue(launch() is ProfileSelectionActivity)
    }
}
