/*
 * Tests the customer's Profilim screen and its detail page: the summary and badge, the profile
 * photo, the SMS setting, city and county, logout and account deletion, plus the guide's location
 * row. openLoadedTab lets the main page finish loading before it switches tab. openProfile seeds a
 * fresh customer, runs an optional seed step with that customer's session before the app starts,
 * and waits for the name to show. clickInDialog taps a view in the latest dialog. Results are
 * checked both on screen and on the backend through asApp.
 */
package com.obsalin.customer.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppTest
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.model.City
import com.obsalin.fragment.customer.profile.CustomerProfileDetailFragment.CustomerProfileDetailFragment
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Logs the customer in, starts the app, lets the main page load (its notification count and profile) and selects [tab]. */
fun AppTest.openLoadedTab(phone: String, tab: Int): FragmentActivity {
    login(phone, customer = true)
    val main = launch() as FragmentActivity
    // settle comes before the tab switch, so the main page's own loading, including the
    // notification count, is finished before the new tab starts its requests.
    settle()
    main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = tab
    return main
}

/** Opens Profilim of a new customer (after [seed] with their token) and waits for the profile. */
fun AppTest.openProfile(seed: (Session) -> Unit = {}): FragmentActivity {
    val phone = seedUser(AppTest.newPhone(), customer = true)
    // The seed runs before login and launch, so whatever it creates is already on the backend when
    // the app first loads.
    seed(signin(phone, true))
    val main = openLoadedTab(phone, R.id.action_customer_profile)
    // The name turns non-blank only once the profile has loaded, and a missing view counts as not
    // loaded.
    waitFor(what = "the profile") { main.findViewById<TextView>(R.id.tvNameSurname)?.text?.isNotBlank() == true }
    return main
}

/** Taps a view of the latest dialog by id. */
fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!.performClick()

class CustomerAccountProfileTest : AppTest() {
    // Reads the signed-in customer's profile object from the backend.
    private fun profileOf() = asApp("customer/Get")["Profile"].asJsonObject

    private fun openDetail(main: FragmentActivity): CustomerProfileDetailFragment {
        // On Profilim the right toolbar text opens the profile detail, and the fragment is
        // returned once its view exists.
        main.findViewById<View>(R.id.tvRightText).performClick()
        waitFor(what = "the profile detail") { main.supportFragmentManager.fragments.any { it is CustomerProfileDetailFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<CustomerProfileDetailFragment>().first()
    }

    @Test
    fun profileSummaryShowsNameAndNotificationBadge() {
        // The seed adds one evaluation before launch, and the badge is then expected to show 1.
        val main = openProfile { me ->
            call(me, "customer/Evaluation/Add", mapOf("MessageTitle" to "Öneri", "Message" to "Uygulama güzel", "SuggestionCategoryId" to categoryId()))
        }
        assertEquals("Ayşe Yılmaz", main.text(R.id.tvNameSurname))
        assertEquals("Profilim", main.text(R.id.tvCenteralText))
        waitFor(what = "the badge") { main.findViewById<View>(R.id.flBadge).visibility == View.VISIBLE }
        assertEquals("1", main.text(R.id.tvUnreadMessageCount))
    }

    @Test
    fun changeThenDeleteProfilePhoto() {
        val main = openProfile()
        openDetail(main)
        main.findViewById<View>(R.id.flEditPhoto).performClick()
        clickInDialog(R.id.flGetFromGallery)
        val pick = galleryPick(main)
        val photo = jpeg(app.cacheDir, "ben.jpg")
        // A single picked photo comes back as the intent's data URI, not as ClipData as in the
        // feedback grid.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The success toast marks the end of the upload, after which the backend holds a non-empty
        // PhotoId.
        waitFor(what = "the upload") { ShadowToast.getTextOfLatestToast() == "Profil fotoğrafınız güncellendi." }
        assertTrue(profileOf()["PhotoId"].asString.isNotEmpty())
        main.findViewById<View>(R.id.flEditPhoto).performClick()
        waitFor { true }
        // The same edit dialog offers deletion, after which PhotoId becomes empty on the backend.
        clickInDialog(R.id.flDeletePhoto)
        waitFor(what = "the photo to go") { profileOf()["PhotoId"].asString.isEmpty() }
    }

    @Test
    fun smsPermissionSwitchIsSavedAndRevertsOnFailure() {
        val main = openProfile()
        openDetail(main)
        val sms = main.findViewById<SwitchButton>(R.id.sbSMS)
        // The switch starts off for a new customer, and turning it on saves RequestSmsPermission
        // as true.
        assertFalse(sms.isChecked)
        sms.performClick()
        waitFor(what = "the setting") { asApp("customer/Get")["Settings"].asJsonObject["RequestSmsPermission"].asBoolean }
        // the account is gone on the server (deleted on another phone): the update fails, the switch
        // goes back once and stays, with the code's message
        asApp("customer/CustomerInfo/Delete")
        sms.performClick()
        waitFor(what = "the failure") { ShadowToast.getTextOfLatestToast() == "Kullanıcı ayarları güncellenemedi." }
        var ticks = 0
        // The condition first holds on its 21st evaluation, so waitFor runs 20 checks, leaving
        // time for any request the revert might start.
        waitFor(what = "requests to settle") { ++ticks > 20 }
        // The switch is back on after the failed change, and only one toast was shown in the whole
        // test, so neither the first save nor the revert produced a second message.
        assertTrue(sms.isChecked)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun changeMyCityAndCounty() {
        val main = openProfile()
        openDetail(main)
        main.findViewById<View>(R.id.flSelectCity).performClick()
        // Picks ANKARA and the county at spinner position 1, the one whose name the last assertion
        // expects in the city line.
        val dialog = pickInLocationDialog("ANKARA", 1)
        dialog.findViewById<View>(R.id.tvLocationSave)!!.performClick()
        // The save reaches the backend as the county id the test expects, and the button text then
        // changes to the saved mark.
        waitFor(what = "the new county") { asApp("customer/Get")["Profile"].asJsonObject["CountyId"].asString == "Tg3Rf5Ed7Ws=" }
        waitFor(what = "the saved mark") { dialog.findViewById<TextView>(R.id.tvLocationSave)!!.text == "Seçiminiz Kaydedildi" }
        // After the dialog closes, the profile's city line shows the new county.
        dialog.findViewById<View>(R.id.ivCloseDialog)!!.performClick()
        waitFor { true }
        assertTrue(main.text(R.id.tvCity), main.text(R.id.tvCity).contains("Çankaya"))
    }

    /** Picks [city] and the county at spinner position [county] (0 is "İlçe") in the city/county dialog. */
    private fun pickInLocationDialog(city: String, county: Int): Dialog {
        val dialog = ShadowDialog.getLatestDialog()
        val cities = dialog.findViewById<Spinner>(R.id.spCity)!!
        // A count above 1 means the cities have loaded beyond position 0; the counties are checked
        // the same way once a city is set.
        waitFor(what = "the cities") { (cities.adapter?.count ?: 0) > 1 }
        // The city is found by cityName, and first throws NoSuchElementException if no city has
        // that name.
        cities.setSelection((0 until cities.adapter.count).first { (cities.adapter.getItem(it) as City).cityName == city })
        // Setting a city reloads the counties, so the county position is set only after that list
        // has grown past one entry.
        waitFor { (dialog.findViewById<Spinner>(R.id.spCounties)!!.adapter?.count ?: 0) > 1 }
        dialog.findViewById<Spinner>(R.id.spCounties)!!.setSelection(county)
        waitFor { true }
        return dialog
    }

    @Test
    fun guideLocationRowChangesTheGuidesCounty() {
        val main = openLoadedTab(seedUser(newPhone(), customer = true), R.id.action_customer_serviceman_guide)
        // The guide first shows the county the seeded customer starts with.
        waitFor(what = "the guide") { main.findViewById<TextView>(R.id.tvRightText)?.text == "Kadıköy" }
        main.findViewById<View>(R.id.llSelectCounty).performClick()
        // Position 0 of the counties is not a county, so Next is refused with a toast asking for a
        // location.
        pickInLocationDialog("ANKARA", 0)
        clickInDialog(R.id.llNext)
        assertEquals("Lütfen hizmet almak istediğiniz konumu seçiniz.", ShadowToast.getTextOfLatestToast())
        pickInLocationDialog("ANKARA", 1)
        clickInDialog(R.id.llNext)
        // The county at position 1 refreshes the guide, and the guide's and the user's saved
        // locations in clientPreferences both take its id.
        waitFor(what = "the guide to refresh") { main.text(R.id.tvRightText) == "Çankaya" }
        AppcentApplication.clientPreferences.let { assertEquals(listOf("Tg3Rf5Ed7Ws=", "Tg3Rf5Ed7Ws="), listOf(it.guideLocation!!.countyId, it.userLocation!!.countyId)) }
    }

    @Test
    fun logoutRestartsSignedOut() {
        val main = openProfile()
        openDetail(main)
        main.findViewById<View>(R.id.llLogout).performClick()
        // Logout asks for confirmation first, and tvDone confirms it.
        assertEquals("Hesabınızdan çıkış yapmak istediğinize emin misiniz?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle)!!.text)
        clickInDialog(R.id.tvDone)
        // peekNextStartedActivity leaves the intent queued; the restart goes through
        // SplashActivity, and a fresh launch then lands on ProfileSelectionActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).peekNextStartedActivity().component!!.className)
        assertTrue(launch() is ProfileSelectionActivity)
    }

    @Test
    fun deleteAccountRemovesItAndRestarts() {
        val main = openProfile()
        // The phone is read before the deletion for the sign-in attempt further down.
        val phone = AppcentApplication.clientPreferences.phoneNumber
        openDetail(main)
        main.findViewById<View>(R.id.llRemoveAccount).performClick()
        // In this dialog tvCancel is the destructive button, labelled as permanent deletion.
        assertEquals("HESABIMI KALICI OLARAK SİL", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCancel)!!.text)
        clickInDialog(R.id.tvCancel)
        waitFor(what = "the restart") { shadowOf(app).peekNextStartedActivity()?.component?.className == SplashActivity::class.java.name }
        // A direct sign-in with the old phone and the shared password is answered with the
        // no-registered-user message.
        assertEquals("Kayıtlı kullanıcı bulunamadı.", post("customer/Signin", mapOf("PhoneNumber" to phone, "Password" to PASSWORD))["Message"].asString)
        assertTrue(launch() is ProfileSelectionActivity)
    }

    private fun categoryId() = "Sg3Ca4Te5Ge=" // "Teşekkür" in the stand-in's data
}
