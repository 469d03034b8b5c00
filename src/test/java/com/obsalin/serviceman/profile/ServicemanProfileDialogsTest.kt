/*
 * Robolectric tests of the agreement dialogs opened by other screens. The first reaches them
 * through the serviceman profile and confirms them against the backend contract check. The second
 * goes through login and registration, where accepting a dialog turns on its switch. shownText()
 * reads the HTML last loaded into a dialog's WebView through its shadow, so the tests check the
 * contract shown without rendering it.
 */
package com.obsalin.serviceman.profile

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.activity.RegisterNewUserActivity.RegisterNewUserActivity
import com.obsalin.dialog.SignupAgreementDialog.SignupAgreementDialog
import com.obsalin.dialog.SignupAgreementDialog.SignupAgreementDialog2
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 35-42: the dialogs other screens open, each reached through its screen. */
class ServicemanProfileDialogsTest : ServicemanProfileScreens() {
    /** The contract text a shown agreement dialog holds. */
    private fun shownText(dialog: android.app.Dialog) =
        shadowOf(dialog.findViewById<WebView>(R.id.wvAgreement)).lastLoadDataWithBaseURL.data

    @Test
    fun acceptUpdatedContracts() {
        openProfile()
        // getShownDialogs also keeps dialogs that were dismissed, so only those still showing are
        // counted; opening the profile shows three.
        val dialogs = ShadowDialog.getShownDialogs().filterIsInstance<SignupAgreementDialog>().filter { it.isShowing }
        assertEquals(3, dialogs.size)
        assertTrue(shownText(dialogs[0]).contains("Usta Üyelik Sözleşmesi"))
        // Accepting each dialog is what clears the contracts the backend still asks for.
        dialogs.forEach { it.findViewById<View>(R.id.rlAgree).performClick() }
        waitFor { smPost("serviceman/Contract/Check")["Contracts"].asJsonArray.size() == 0 }
    }

    @Test
    fun acceptAgreementsAtRegistration() {
        // Set before LoginActivity starts, together with the false isCustomer extra.
        AppcentApplication.clientPreferences.isCustomer = false
        val login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", false))
        login.findViewById<View>(R.id.rlRegisterForm).performClick()
        val register = next() as RegisterNewUserActivity
        register.findViewById<View>(R.id.tvSignupAgreement).performClick() // the link, with the switch off
        waitFor { ShadowDialog.getLatestDialog() is SignupAgreementDialog2 }
        val signup = ShadowDialog.getLatestDialog()
        assertTrue(shownText(signup).contains("Usta Üyelik Sözleşmesi"))
        signup.findViewById<View>(R.id.rlAgree).performClick()
        waitFor(2) { true }
        assertTrue(register.findViewById<SwitchButton>(R.id.swtSignupAgreement).isChecked)
        // Accepting opens no further dialog; the latest one is still the signup dialog.
        assertEquals(signup, ShadowDialog.getLatestDialog())
        // Tapping the personal-data switch opens its dialog instead of only toggling it.
        register.findViewById<SwitchButton>(R.id.swtProtectionOfPersonalData).performClick()
        val kvk = ShadowDialog.getLatestDialog()
        assertTrue(shownText(kvk).contains("Aydınlatma Metni"))
        // The same dialog holds two texts in turn: the first agree moves to the consent text, and
        // the second sets the switch.
        kvk.findViewById<View>(R.id.rlAgree).performClick()
        assertTrue(shownText(kvk).contains("Açık Rıza Metni"))
        kvk.findViewById<View>(R.id.rlAgree).performClick()
        waitFor(2) { true }
        assertTrue(register.findViewById<SwitchButton>(R.id.swtProtectionOfPersonalData).isChecked)
        assertEquals(kvk, ShadowDialog.getLatestDialog())
    }
}
