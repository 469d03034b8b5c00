/*
 * Drives the serviceman's settings screen and the special-to-me tab through the real UI, then
 * checks each result both on screen and in the profile the backend stores. Every test starts from
 * openProfile, reaches its screen by a click (ivFav for settings) or by the bottom navigation, and
 * waits for that fragment to be current before acting. A switch tap is judged by what profile()
 * reads back from the backend, not only by the switch itself. Two tests hold the BackendServer
 * lock while they navigate, so the app's requests get no answer until the screen that sent them
 * has been left.
 */
package com.obsalin.serviceman.profile

import android.webkit.WebView
import android.widget.TextView
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.fragment.customer.profile.EvaluationFragment.EvaluationFragment
import com.obsalin.fragment.serviceman.profile.ServicemanSettingsFragment.ServicemanSettingsFragment
import com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment.ServicemanCardWebViewFragment
import com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment.ServicemanSpecialToMeFragment
import com.obsalin.fragment.serviceman.specialToMe.SpecialToMeDatail.SpecialForMeDetailFragment
import com.obsalin.utils.Constant
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 29-34: settings (switches, suggestion form, logout) and "Bana Özel" with the card page. */
class ServicemanProfileSettingsTest : ServicemanProfileScreens() {
    private fun openSettings() {
        openProfile()
        click(R.id.ivFav)
        // A new serviceman's Availability starts true (changeSettings sees it turn false after one
        // tap), so a checked swShowRequests shows the loaded settings are on the switches before
        // any test taps one.
        waitFor { current() is ServicemanSettingsFragment && view<SwitchButton>(R.id.swShowRequests).isChecked }
    }

    /**
     * Fetches the profile again on every call, so waitFor can poll this until a saved change shows
     * up on the backend.
     */
    private fun settings() = profile()["Settings"].asJsonObject

    @Test
    fun changeSettings() {
        openSettings()
        // Traced for the digits 0123456789: the expected text is "+90 (012) 345 67 89".
        assertEquals("+90 (${phone.substring(0, 3)}) ${phone.substring(3, 6)} ${phone.substring(6, 8)} ${phone.substring(8)}",
            view<TextView>(R.id.tvServicemanPhoneNumber).text.toString())
        tap(main.findViewById(R.id.swShowRequests))
        waitFor { ShadowToast.getTextOfLatestToast() == "Ayarlarınız kaydedildi." }
        // One tap on swShowRequests has just turned Availability off; this tap turns
        // RequestSmsPermission on, and PhoneVisibility stays true from the start.
        tap(main.findViewById(R.id.sbSMS))
        waitFor { settings()["RequestSmsPermission"].asBoolean }
        assertFalse(settings()["Availability"].asBoolean)
        assertTrue(settings()["PhoneVisibility"].asBoolean)
        // settings opened again, a switch flipped and back before the answers (a slow line): the profile still shows
        main.onBackPressed()
        settle()
        // Inside the lock, settings is reopened, the switch tapped and the screen left, so the
        // load and the save are answered only after the profile is back; the save must still land,
        // with Availability back to true after the earlier false.
        synchronized(BackendServer) {
            click(R.id.ivFav)
            tap(view(R.id.swShowRequests))
            main.onBackPressed()
        }
        settle()
        waitFor { settings()["Availability"].asBoolean }
        assertTrue(view<TextView>(R.id.tvNameSurname).text.isNotBlank())
    }

    @Test
    fun settingRollsBackOnFailure() {
        openSettings()
        // the server no longer knows the session
        AppcentApplication.clientPreferences.accessToken = "ended-session"
        AppcentApplication.clientPreferences.nextToken = "ended-session"
        val sw = view<SwitchButton>(R.id.swShowPhone)
        tap(sw)
        waitFor { ShadowToast.getTextOfLatestToast() == "Kullanıcı ayarları güncellenemedi." }
        // The extra turns after the error toast give a late second toast or a late switch change
        // time to appear before the checks.
        waitFor(3) { true }
        // The failed save leaves the switch as it was before the tap (PhoneVisibility starts
        // true), and only one toast has been shown in the whole test.
        assertTrue(sw.isChecked)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun openSuggestionForm() {
        openSettings()
        click(R.id.flEvaluation)
        waitFor { current() is EvaluationFragment }
    }

    @Test
    fun logOut() {
        openSettings()
        click(R.id.llLogout)
        assertEquals(listOf("Hesabınızdan çıkış yapmak istediğinize emin misiniz?", "Vazgeç", "Evet"), dialogTexts())
        // tvDone is the confirming button: after it the app restarts at SplashActivity and the
        // stored access token is reset to Constant.accessToken.
        dialogClick(R.id.tvDone)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(Constant.accessToken, AppcentApplication.clientPreferences.accessToken)
    }

    private fun openSpecialToMe() {
        openProfile()
        specialToMeTab()
    }

    private fun specialToMeTab() {
        view<BottomNavigationView>(R.id.bnServiceman).selectedItemId = R.id.action_serviceman_for_me
        // Waits for the QR image to have a drawable, not just for the fragment, so the tab's
        // content is drawn before texts are read.
        waitFor { current() is ServicemanSpecialToMeFragment && view<android.widget.ImageView>(R.id.ivQRCode).drawable != null }
    }

    @Test
    fun seeSpecialToMeAndQrCode() {
        // "Taleplerim" before the tab has loaded (the stand-in held up, as on a slow line): no crash, the tab opens again
        openProfile()
        // The tab is left for the requests tab while its fetch is still held, and then opened
        // again once settle() has let the late answers through.
        synchronized(BackendServer) {
            view<BottomNavigationView>(R.id.bnServiceman).selectedItemId = R.id.action_serviceman_for_me
            waitFor { current() is ServicemanSpecialToMeFragment && current().view != null }
            view<BottomNavigationView>(R.id.bnServiceman).selectedItemId = R.id.action_serviceman_requests
        }
        settle()
        specialToMeTab()
        // The first five texts in view order are the tab title, the serviceman's name, the
        // card-limit link and the first item's title and text.
        assertEquals(listOf("Bana Özel", "Ayşe Yılmaz", "Kart Limitimi Gör", "Ustakart Avantajları", "Mağazalarda indirim"),
            texts(current().requireView()).take(5))
        assertEquals(2, view<androidx.recyclerview.widget.RecyclerView>(R.id.rvSpacialForMe).adapter!!.itemCount)
    }

    @Test
    fun readSpecialToMeItem() {
        openSpecialToMe()
        row(R.id.rvSpacialForMe, 0).performClick()
        waitFor { current() is SpecialForMeDetailFragment }
        assertTrue(texts(current().requireView()).containsAll(listOf("Ustakart Avantajları", "Mağazalarda indirim")))
        // Opening the detail marks item 0 as read; waitFor polls the backend until IsRead turns
        // true.
        waitFor { smPost("serviceman/SpecialToMe")["Contents"].asJsonArray[0].asJsonObject["IsRead"].asBoolean }
    }

    @Test
    fun openCardPage() {
        openSpecialToMe()
        click(R.id.tvServicemanLimit)
        waitFor { current() is ServicemanCardWebViewFragment }
        val web = view<WebView>(R.id.webView)
        assertEquals("https://www.ustalarkoctasta.com/giris", shadowOf(web).lastLoadedUrl)
        // onPageFinished is called by hand. The next URL the page loads must carry digits 3 to 9
        // of the phone and characters 12 to 15 of the card number, each in single quotes: for the
        // phone 0123456789 that part is '3456789'.
        shadowOf(web).webViewClient.onPageFinished(web, "https://www.ustalarkoctasta.com/giris")
        val card = profile()["CardNumber"].asString
        assertTrue(shadowOf(web).lastLoadedUrl.contains("'${phone.substring(3, 10)}'") && shadowOf(web).lastLoadedUrl.contains("'${card.substring(12, 16)}'"))
    }
}
