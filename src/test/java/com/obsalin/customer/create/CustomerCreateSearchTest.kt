/*
 * Holds the shared steps of the create-demand tests and the search-tab tests built on them.
 * CustomerCreateBase signs a fresh customer in, launches the app into CustomerMainPageActivity and
 * adds helpers that find list rows by their text, tap, click, pick spinner positions and search,
 * mostly waiting until an expected view or fragment appears, so content loaded from the backend is
 * there before the test reads it. CustomerCreateSearchTest checks where a keyword search leads,
 * the two-character minimum, the category tiles, the hygiene campaign link and the call flow of
 * the brand service list.
 */
package com.obsalin.customer.create

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import java.util.Locale
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.obsalin.AppTest
import com.obsalin.DeviceGeocoder
import com.google.gson.JsonObject
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandAllService.AllCategoryFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSearchService.DemandSearchServiceFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSubService.DemandSubServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.app.AlertDialog
import android.content.Intent
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.fragment.customer.createDemandNew.BrandServiceFragment.BrandServiceFragment
import com.obsalin.fragment.customer.createDemandNew.SearchServicemanFragment.SearchServicemanFragment
import com.obsalin.fragment.customer.guide.GuideFragment.ServicemanGuideFragment
import com.obsalin.fragment.customer.guide.GuideLocationFragment.ServicemanGuideLocationFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The customer's home (search tab), reached from the app's start with a stored customer login. */
abstract class CustomerCreateBase : AppTest() {
    /** A GPS fix on the device (with the location permission) that the geocoder names [city] / [county]. */
    fun deviceAt(city: String, county: String) {
        // The permission is granted before the fix is simulated, so the app may read it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.99; longitude = 29.03; time = System.currentTimeMillis() })
        // DeviceGeocoder, the Geocoder shadow named in the rules test's @Config, hands back this
        // address; adminArea carries the city and subAdminArea the county, which the location step
        // shows as city, county.
        DeviceGeocoder.address = Address(Locale("tr")).apply { adminArea = city; subAdminArea = county }
    }

    /** Signs [phone] in on the stand-in; the answer holds Token, NextToken (the bearer) and UserId. */
    fun signin(phone: String, customer: Boolean): JsonObject =
        post(if (customer) "customer/Signin" else "Serviceman/SigninV2", mapOf("PhoneNumber" to phone, "Password" to PASSWORD))

    /** Posts [body] to the stand-in as the signed-in user [s]. */
    fun call(s: JsonObject, path: String, body: Map<String, Any?> = emptyMap()) =
        post(path, body + ("AccessToken" to s["Token"].asString), s["NextToken"].asString)

    /** Logs a new customer in and starts the app, which opens the customer main page. */
    fun home(): CustomerMainPageActivity {
        // A new phone is seeded on each call, so each test gets its own customer account.
        login(seedUser(newPhone(), customer = true), customer = true)
        // The cast fails if the stored login opens any activity other than the customer main page.
        return launch() as CustomerMainPageActivity
    }

    /** The fragment on top of the main page's container. */
    val CustomerMainPageActivity.top: Fragment? get() = supportFragmentManager.findFragmentById(R.id.mainPage_fragment_container)

    /** The row of a list under [root] that shows [text]. */
    fun row(root: View, text: String): View = rows(root).firstOrNull { text in texts(it) }
        ?: rows(root).firstOrNull { texts(it).any { t -> text in t } } ?: throw AssertionError("no row shows $text: ${rows(root).map { texts(it) }}")

    /**
     * The rows of a RecyclerView are listed before the row itself, so row() prefers the innermost
     * view holding the text, for instance a tile inside a card; plain ViewGroups are only searched
     * through, and views outside any RecyclerView are never returned.
     */
    private fun rows(v: View): List<View> = when (v) {
        is RecyclerView -> (0 until v.childCount).flatMap { rows(v.getChildAt(it)) + v.getChildAt(it) } // inner rows first
        is ViewGroup -> (0 until v.childCount).flatMap { rows(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until a list under the top fragment shows [text], then taps that row (or its [id] view). */
    fun CustomerMainPageActivity.tap(text: String, id: Int? = null) {
        // A partial text match is enough to stop waiting, while row() then prefers a row showing
        // the exact text before falling back to a partial match.
        waitFor(what = text) { top?.view?.let { v -> rows(v).any { texts(it).any { t -> text in t } } } == true }
        val r = row(top!!.requireView(), text)
        (if (id == null) r else r.findViewById<View>(id)).performClick()
    }

    /** Clicks the view [id] of the top fragment and lets the looper run. */
    fun CustomerMainPageActivity.click(id: Int) {
        top!!.requireView().findViewById<View>(id).performClick()
        waitFor { true }
    }

    /** Picks the city and county at these spinner positions (0 is the "İl"/"İlçe" row) and taps next. */
    fun CustomerMainPageActivity.chooseCounty(city: Int, county: Int) {
        val v = top!!.requireView()
        // The city spinner fills after a load; a count above 1 means entries beyond the
        // placeholder row.
        waitFor(what = "the cities") { (v.findViewById<Spinner>(R.id.spCity).adapter?.count ?: 0) > 1 }
        v.findViewById<Spinner>(R.id.spCity).setSelection(city)
        // Choosing a city starts the county load, so the county spinner is waited on separately
        // before its position is set.
        waitFor { (v.findViewById<Spinner>(R.id.spCounties).adapter?.count ?: 0) > 1 }
        v.findViewById<Spinner>(R.id.spCounties).setSelection(county)
        // Lets the selection settle before next is tapped, so the step sees the new county.
        waitFor { true }
        click(R.id.rlNext)
    }

    /** Types [key] in the search box and presses the keyboard's search key. */
    fun CustomerMainPageActivity.search(key: String) {
        val et = findViewById<EditText>(R.id.etSearch)
        et.setText(key)
        // onEditorAction with the search action runs the field's editor listener, as pressing the
        // keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }
}

class CustomerCreateSearchTest : CustomerCreateBase() {
    @Test
    fun keywordSearchOpensSubServicesOrCategoryChoice() {
        val main = home()
        // This keyword matches a single category, so the app skips the category choice and opens
        // its sub-services.
        main.search("boya")
        waitFor { main.top is DemandSubServiceFragment }
        assertTrue(texts(main.top!!.requireView()).containsAll(listOf("ALT KATEGORİ SEÇİMİ", "Boya Badana", "Alçıpan")))
        // Popping back returns to the search tab, so each search starts from the same screen.
        main.supportFragmentManager.popBackStack()
        waitFor { main.top is SearchServicemanFragment }
        main.search("ba") // Boya Badana (Tadilat) and Musluk ve Batarya (Su Tesisatı)
        waitFor { main.top is DemandSearchServiceFragment }
        assertTrue(texts(main.top!!.requireView()).containsAll(listOf("KATEGORİ SEÇİMİ", "Tadilat", "Su Tesisatı")))
        main.supportFragmentManager.popBackStack()
        waitFor { main.top is SearchServicemanFragment }
        // A keyword with no match falls back to the full category list.
        main.search("xyz")
        waitFor { main.top is AllCategoryFragment }
        assertTrue(texts(main.top!!.requireView()).containsAll(listOf("Tadilat", "Elektrik")))
    }

    @Test
    fun searchNeedsTwoCharacters() {
        val main = home()
        // Blank input and a single character give different toasts, and neither leaves the search
        // tab.
        main.search("  ")
        assertEquals("Arama yapmak için almak istediğiniz hizmeti giriniz.", ShadowToast.getTextOfLatestToast())
        main.search("b")
        assertEquals("Arama yapabilmek için en az iki karakter giriniz.", ShadowToast.getTextOfLatestToast())
        assertTrue(main.top is SearchServicemanFragment)
    }

    @Test
    fun categoryTilesOpenSubServicesOrTheGuide() {
        val main = home()
        waitFor(what = "the tiles") { main.top?.view?.let { "Elektrik" in texts(it) } == true }
        val icon = row(main.top!!.requireView(), "Elektrik").findViewById<ImageView>(R.id.ivIcon)
        // The tap waits until Picasso has set the tile's icon, seen by its drawable class name, so
        // the tile is fully bound before it is clicked.
        waitFor(what = "the tile's icon") { icon.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        main.tap("Elektrik")
        waitFor { main.top is DemandSubServiceFragment }
        assertTrue(texts(main.top!!.requireView()).containsAll(listOf("Elektrik Tesisatı", "Aydınlatma Montajı")))
        main.supportFragmentManager.popBackStack()
        waitFor { main.top is SearchServicemanFragment }
        // This tile switches the bottom navigation to the guide item; either guide fragment is
        // accepted as the one that opens.
        main.tap("Tüm Ustalar")
        waitFor { main.top is ServicemanGuideLocationFragment || main.top is ServicemanGuideFragment }
        assertEquals(R.id.action_customer_serviceman_guide, main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId)
    }

    @Test
    fun hygieneTileOpensTheCampaignPage() {
        // The campaign URL is set on the backend before the app starts and reset in finally, even
        // when an assertion fails.
        BackendServer.setHygieneUrl("https://kampanya.example.com/hijyen")
        try {
            val main = home()
            // Clearing first makes the next started activity the one launched by the tile tap.
            shadowOf(app).clearNextStartedActivities()
            main.tap("ANTİBAKTERİYEL\nHİJYEN UYGULAMASI")
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://kampanya.example.com/hijyen", intent.dataString)
        } finally {
            BackendServer.setHygieneUrl("")
        }
    }

    @Test
    fun brandServicesAreListedAndCalled() {
        val main = home()
        main.tap("Yetkili Servis")
        waitFor(what = "the brand list") { main.top is BrandServiceFragment }
        // The row's call icon, not the row, is clicked, which opens a confirmation dialog.
        main.tap("Beyaz Eşya", R.id.ivCallBrand)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("8502220000 numarasını ara", shadowOf(dialog).message.toString())
        shadowOf(app).clearNextStartedActivities()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The call starts only after the positive button and not at once, hence the wait with
        // peek, which leaves the intent queued for the next line.
        waitFor(what = "the call") { shadowOf(app).peekNextStartedActivity() != null }
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:8502220000", call.dataString)
    }
}
