/*
 * Robolectric tests of the customer and serviceman main pages, driven through the bottom
 * navigation and checked against BackendServer. They cover guest and member customers, contract
 * approval, the survey popup, unread badges and the back key. Each test builds its state with the
 * AppTest helpers (seedUser, login, launch, post), then works views by id and reads back started
 * intents, showing dialogs and the attached fragments. Shell's three helpers read that state.
 * Tests that change process-wide state (the security manager, the server survey, the config
 * singleton's dynamicDialog) undo it in finally blocks so later tests start clean.
 */
package com.obsalin.activity.shell

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.facebook.LocalAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppTest
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.GuestWarningActivity.GuestWarningActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.activity.RegisterNewUserActivity.RegisterNewUserActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.activity.WebViewActivity
import com.obsalin.helper.AppConfigSingleton
import com.obsalin.helper.DynamicDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.Permission

/** Shared steps of the Shell tests: a guest entry, the open fragments, the dialogs on screen. */
object Shell {
    /**
     * Simple class names of the fragments the activity's support fragment manager holds, in its
     * order; tests compare this with one-element lists, so any extra attached fragment fails the
     * equality.
     */
    fun fragments(a: FragmentActivity) = a.supportFragmentManager.fragments.map { it.javaClass.simpleName }
    /**
     * Dialogs Robolectric recorded as shown that are still showing and contain the view id; the id
     * picks the kind of dialog: rlAgree for contracts, btn_positive for the survey popup, tvDone
     * for info and warning dialogs.
     */
    fun shown(id: Int) = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(id) != null }
    /**
     * Setting selectedItemId on this bar runs the same item listener a tap would, which is how
     * every tab switch below is made.
     */
    fun nav(a: FragmentActivity, id: Int) = a.findViewById<BottomNavigationView>(id)
}

/**
 * Guest flows reach the customer page from the profile selection screen; member flows seed a user,
 * log in and launch.
 */
class ShellMainPageTest : AppTest() {
    /** Profile selection's customer card, tutorial already seen: the customer main page as a guest. */
    private fun guestMainPage(): CustomerMainPageActivity {
        // launch() before any login returns the profile selection screen, where the customer card
        // is clicked.
        val selection = launch()
        AppcentApplication.clientPreferences.isShowCustomerTutorial = false
        selection.findViewById<View>(R.id.rlCustomer).performClick()
        // Peeking leaves the queued start in place, so next() can still take it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return next() as CustomerMainPageActivity
    }

    private fun memberMainPage(): CustomerMainPageActivity {
        // A fresh phone each time keeps seeded users apart, so a test never meets another test's
        // customer.
        login(seedUser(newPhone(), customer = true), customer = true)
        return launch() as CustomerMainPageActivity
    }

    @Test
    fun customerTabsShowTheirPagesAndSendGuestsToSignIn() {
        val guest = guestMainPage()
        // A guest starts on the search tab, so SearchServicemanFragment is the only fragment.
        assertEquals(listOf("SearchServicemanFragment"), Shell.fragments(guest))
        // For a guest the demands tab starts GuestWarningActivity instead of showing a fragment.
        Shell.nav(guest, R.id.bnCustomer).selectedItemId = R.id.action_customer_demand
        assertEquals(GuestWarningActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        Shell.nav(guest, R.id.bnCustomer).selectedItemId = R.id.action_customer_profile
        // nextStartedActivity removes the intent it returns, so each read sees the start caused by
        // the selection just before it.
        val toLogin = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        // The extra defaults to false here, so a login started without isFromCustomerProfile fails
        // the check.
        assertTrue(toLogin.getBooleanExtra("isFromCustomerProfile", false))
        // Neither refused tab stays selected; the bar returns to search.
        assertEquals(R.id.action_customer_search_serviceman, Shell.nav(guest, R.id.bnCustomer).selectedItemId)

        // A logged-in customer: each tab now opens its own fragment in place of the warning.
        val main = memberMainPage()
        settle()
        // The loop ends on search, so a switch back from another page to the first tab is also
        // covered.
        for ((item, page) in listOf(R.id.action_customer_demand to "DemandListFragment",
                R.id.action_customer_message to "CustomerMessageFragment", R.id.action_customer_profile to "CustomerProfileFragment",
                R.id.action_customer_serviceman_guide to "ServicemanGuideFragment", // the member's own county is known
                R.id.action_customer_search_serviceman to "SearchServicemanFragment")) {
            Shell.nav(main, R.id.bnCustomer).selectedItemId = item
            // Each page must be the only fragment, so the previous tab's fragment has to be gone,
            // not just hidden behind the new one.
            waitFor(what = page) { Shell.fragments(main) == listOf(page) }
            settle()
        }
    }

    @Test
    fun guestWarningLeadsToRegistrationLoginOrFacebook() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) // allowed on an earlier visit
        val guest = guestMainPage()
        Shell.nav(guest, R.id.bnCustomer).selectedItemId = R.id.action_customer_message
        // For a guest the messages tab also brings up the warning activity.
        val warning = next() as GuestWarningActivity
        assertEquals("Taleplerinizi görmek için giriş yapın ya da üye olun!", warning.findViewById<TextView>(R.id.tvSubTitle).text.toString())
        // Register and login are both clicked on the same warning activity; only after the login
        // click is it checked to be finishing.
        warning.findViewById<View>(R.id.rlRegisterForm).performClick()
        assertTrue(next() is RegisterNewUserActivity)
        warning.findViewById<View>(R.id.tvLogin).performClick()
        // The login start carries isCustomer true; a missing extra would read false.
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("isCustomer", false))
        assertTrue(warning.isFinishing)

        // a customer who signed up with this device's Facebook account
        val phone = newPhone()
        // The customer is created through the API with LocalAccount.id() as FacebookCode, so the
        // Facebook button below signs in to an existing account; the reply's Token drives the two
        // activation calls.
        val token = post("customer/Signup", mapOf("PhoneNumber" to phone, "Password" to "", "FirstName" to "Ece", "LastName" to "Kaya",
            "FacebookCode" to LocalAccount.id(), "CityId" to "k3Jd8sQwPzE=", "CountyId" to "Wm1Zq0rT5xA="))["Token"].asString
        post("customer/ActivationCode/Send", mapOf("AccessToken" to token))
        // BackendServer.lastCode(phone) supplies the activation code the send call produced for
        // this phone.
        post("customer/ActivationCode/Verify", mapOf("AccessToken" to token, "ActivationCode" to BackendServer.lastCode(phone)))
        // The open main page still belongs to the guest, so the demands tab brings the warning
        // again.
        Shell.nav(guest, R.id.bnCustomer).selectedItemId = R.id.action_customer_demand
        val again = next() as GuestWarningActivity
        again.findViewById<View>(R.id.rlFacebookRegister).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val main = next() as CustomerMainPageActivity
        // After the Facebook sign-in, the guest flag in client preferences is off.
        assertFalse(AppcentApplication.clientPreferences.isCustomerGuest)
        // the member's own calls go through: the demands tab opens instead of the warning
        Shell.nav(main, R.id.bnCustomer).selectedItemId = R.id.action_customer_demand
        // The demands tab now opens its fragment, and since the new member's contracts are
        // pending, contract dialogs show with it.
        waitFor { Shell.fragments(main) == listOf("DemandListFragment") }
        waitFor { Shell.shown(R.id.rlAgree).isNotEmpty() }
        // No activity start is queued, so the warning did not come back.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun updatedContractsAreAcceptedOnTheMainPages() {
        val main = memberMainPage()
        // A fresh member has three contracts pending, each in its own dialog holding rlAgree.
        waitFor(what = "the contract dialogs") { Shell.shown(R.id.rlAgree).size == 3 }
        Shell.shown(R.id.rlAgree).forEach { it.findViewById<View>(R.id.rlAgree).performClick() }
        val prefs = AppcentApplication.clientPreferences
        // The activity counts answered contracts down in remainingContractsCount.
        waitFor(what = "the approvals") { main.remainingContractsCount == 0 }
        // The server agrees: Contract/Check with the stored access token, and prefs.nextToken as
        // post's third argument, lists no contracts left.
        assertEquals(0, post("customer/Contract/Check", mapOf("UserGuid" to prefs.accessToken), prefs.nextToken)["Contracts"].asJsonArray.size())

        val sm = login(seedUser(newPhone(), customer = false), customer = false) as ServicemanMainPageActivity
        waitFor(what = "the serviceman's contract dialogs") { Shell.shown(R.id.rlAgree).size == 3 }
        // drop(1) leaves the first dialog unanswered, so exactly one contract stays pending.
        Shell.shown(R.id.rlAgree).drop(1).forEach { it.findViewById<View>(R.id.rlAgree).performClick() }
        waitFor(what = "the serviceman's approvals") { sm.remainingContractsCount == 1 }
        // rejecting the last one closes the app: its System.exit is stopped here, as the JVM runs the tests
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check passes, so the rest of the test runs as it would with
            // no manager.
            override fun checkPermission(perm: Permission) {}
            // Any exit request throws instead, with the status in the message for the check below.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // The only dialog still showing is the unanswered one, so single() also asserts the
            // count.
            Shell.shown(R.id.rlReject).single().findViewById<View>(R.id.rlReject).performClick()
            // The exit happens in a task on the main looper, so it surfaces only when the looper
            // is idled, as the exception thrown from checkExit.
            val exit = assertThrows(SecurityException::class.java) { shadowOf(Looper.getMainLooper()).idle() }
            assertEquals("exit 0", exit.message)
        } finally {
            // Runs even on failure, so later tests in the same JVM are not checked by this
            // manager.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun surveyPopupOpensTheSurveyOnceOrComesBackLater() {
        // The second argument appears as the popup title and the last one as the title of the web
        // page.
        BackendServer.setSurvey("Sv1Ab2=", "Bizi değerlendirir misiniz?", "ANKETE KATIL", "https://survey.example/s1", "Memnuniyet Anketi", customers = true)
        try {
            memberMainPage()
            // single() fails if the popup is missing or shown twice.
            val popup = Shell.shown(R.id.btn_positive).single()
            assertEquals("Bizi değerlendirir misiniz?", popup.findViewById<TextView>(R.id.tv_title).text.toString())
            // The negative button postpones the survey by storing a date in dynamicDialogDate.
            popup.findViewById<View>(R.id.btn_negative).performClick()
            assertTrue(AppcentApplication.clientPreferences.dynamicDialogDate.isNotEmpty())
            launch()
            assertTrue("postponed: not again within 72 h", Shell.shown(R.id.btn_positive).isEmpty())
            AppcentApplication.clientPreferences.dynamicDialogDate = "" // as on a phone that never postponed it
            launch()
            // With the stored date cleared, the popup shows again; its positive button opens the
            // survey in WebViewActivity.
            Shell.shown(R.id.btn_positive).single().findViewById<View>(R.id.btn_positive).performClick()
            val web = next() as WebViewActivity
            assertEquals("Memnuniyet Anketi", web.findViewById<TextView>(R.id.tvCenteralText).text.toString())
            // After the survey has been opened once, a later launch shows no popup.
            launch()
            assertTrue("answered: never again", Shell.shown(R.id.btn_positive).isEmpty())
        } finally {
            // Both resets run even on failure: the server's survey and the singleton's cached
            // dynamicDialog would otherwise carry into later tests.
            BackendServer.setSurvey("")
            AppConfigSingleton.getInstance().dynamicDialog = DynamicDialog()
        }
    }

    @Test
    fun unreadCountsShowAsBadges() {
        // the home launcher takes the badge broadcast of ShortcutBadger's default badger
        val launcher = ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver")
        // The receiver and its filter are registered on the shadow package manager, so the badge
        // broadcast has a target.
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
        // Badge counts of broadcasts sent to the launcher package; -1 marks a broadcast that
        // carries no badge_count.
        val launcherBadges = { shadowOf(app).broadcastIntents.filter { it.`package` == launcher.packageName }.map { it.getIntExtra("badge_count", -1) } }
        val conv = ShellSeed.conversation(this)
        login(conv.customer, customer = true)
        val main = launch() as CustomerMainPageActivity
        // The one unread message shows as badge number 1 and reaches the launcher as the same
        // count.
        waitFor(what = "the message badge") { main.badge?.badgeNumber == 1 }
        assertTrue("the launcher's count", launcherBadges().contains(1))
        login(conv.serviceman, customer = false)
        val sm = launch() as ServicemanMainPageActivity
        // The serviceman's for-me count must be positive, and that very number must reach the
        // launcher.
        waitFor(what = "the for-me badge") { sm.getNotificationBadgeValue() > 0 }
        assertTrue("the launcher's count", launcherBadges().contains(sm.getNotificationBadgeValue()))
    }

    @Test
    fun servicemanTabsAndProfileLimits() {
        val phone = seedUser(newPhone(), customer = false)
        val main = login(phone, customer = false) as ServicemanMainPageActivity
        // A new serviceman first gets the category info dialog; its done button clears
        // isNewCatInfo.
        val info = Shell.shown(R.id.tvDone).single()
        assertTrue(info.findViewById<TextView>(R.id.tvTitle).text.startsWith("Kategorilerimizi sizin için yeniledik."))
        info.findViewById<View>(R.id.tvDone).performClick()
        assertFalse(AppcentApplication.clientPreferences.isNewCatInfo)
        settle()
        // The requests page is the serviceman's start page.
        assertEquals(listOf("ServicemanDemandFragmentNew"), Shell.fragments(main))
        // The fresh serviceman has no requests, so the page is ready once its empty-list text is
        // drawn.
        waitFor(what = "the requests page") { texts(main.window.decorView).any { it.startsWith("Mevcut talebiniz bulunmamaktadır.") } }
        settle()
        for ((item, page) in listOf(R.id.action_serviceman_for_me to "ServicemanSpecialToMeFragment",
                R.id.action_serviceman_billboard to "ServicemanBillboardFragment", R.id.action_serviceman_profile to "ServicemanProfileFragment")) {
            Shell.nav(main, R.id.bnServiceman).selectedItemId = item
            // Here the page only has to be among the fragments, not the only one.
            waitFor(what = page) { Shell.fragments(main).contains(page) }
            settle()
        }
        // A serviceman within the limit meets no dialog titled Uyarı while switching tabs.
        assertTrue(Shell.shown(R.id.tvDone).none { it.isShowing && it.findViewById<TextView>(R.id.tvTitle).text == "Uyarı" })

        // five service groups are over the limit of four
        val ids = listOf("Ab1Cd2Ef3Gh=", "Rq4Po5Nm6Lk=", "Ts7Rq6Po5Nm=", "Mo3Nt4Aj5Kb=", "Bk6Ds9Pe2Lm=")
        val wide = login(seedUser(newPhone(), customer = false, serviceIds = ids), customer = false) as ServicemanMainPageActivity
        settle() // the profile, whose services the limit counts, has loaded
        // Closes the dialogs left from the login, so the warning below is the only tvDone dialog.
        Shell.shown(R.id.tvDone).forEach { it.findViewById<View>(R.id.tvDone).performClick() }
        Shell.nav(wide, R.id.bnServiceman).selectedItemId = R.id.action_serviceman_billboard
        // The billboard tab is refused with this warning instead of its page.
        val warning = Shell.shown(R.id.tvDone).single()
        assertEquals("Ustalık hizmetleriniz 4'ten fazla olamaz. Lütfen ustalık hizmetlerinizi güncelleyin.",
            warning.findViewById<TextView>(R.id.tvSubTitle).text.toString())
        warning.findViewById<View>(R.id.tvDone).performClick()
        // The warning's done button leads to the service update page.
        waitFor { Shell.fragments(wide).contains("ServicemanServiceUpdateFragment") }
    }

    @Test
    fun backOnTheRootAsksBeforeLeaving() {
        val main = memberMainPage()
        // Back on the root page asks in an alert dialog instead of leaving at once.
        main.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Uygulamadan çıkmak istediğinize emin misiniz?", shadowOf(ask).message.toString())
        // The negative button only closes the dialog; the activity stays.
        ask.getButton(Dialog.BUTTON_NEGATIVE).performClick()
        waitFor { !ask.isShowing }
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // The positive button finishes the main page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor(what = "the app to close") { main.isFinishing }
    }
}
