/*
 * Runs the whole create-demand wizard in the tr-rTR locale, with DeviceGeocoder as a Robolectric
 * shadow. It starts from a seeded serviceman who offers one service and a device location set by
 * deviceAt, then goes through search, sub-service, GPS location, note, photo, detail and
 * serviceman steps. It ends with the demand sent and shared on the billboard. Each step is reached
 * by waiting for the top fragment's class, and the wizard's state is checked midway through
 * DemandDetailModel.newInstance. At the end the demand is read back from the backend to confirm
 * each step's input arrived.
 */
package com.obsalin.customer.create

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.obsalin.AppcentApplication
import com.obsalin.DeviceGeocoder
import com.obsalin.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.activity.CustomerInsuranceFormActivity.CustomerInsuranceFormActivity
import com.obsalin.fragment.customer.createDemandNew.CustomerServicemanProfileFragment.CustomerServicemanProfileFragment
import com.obsalin.fragment.customer.createDemandNew.SearchServicemanFragment.SearchServicemanFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetail.DemandDetailFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandLocation.DemandLocationFragment
import com.obsalin.fragment.customer.createDemandNew.DemandNote.DemandNoteFragment
import com.obsalin.fragment.customer.createDemandNew.DemandPhoto.DemandPhotoFragment
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSubService.DemandSubServiceFragment
import com.obsalin.fragment.customer.demand.DemandListFragment.DemandListFragment
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowGeocoder
import java.io.File
import java.util.Locale

/** The create-demand wizard from the search tab to the sent demand. */
@Config(qualifiers = "tr-rTR", shadows = [DeviceGeocoder::class])
class CustomerCreateDemandTest : CustomerCreateBase() {

    /** A picked gallery image, as the system picker hands it back. */
    private fun pickedImage(): Intent {
        // An 8 by 8 ARGB bitmap compressed to JPEG at quality 90 gives a small, valid image file
        // in the app cache, returned as the data URI a gallery pick hands back.
        val file = File.createTempFile("pick", ".jpg", app.cacheDir)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Intent().setData(Uri.fromFile(file))
    }

    @Test
    fun demandGoesThroughEveryStepToTheChosenServicemanAndTheBillboard() {
        // The last four digits of a new phone number make the name distinct, so its row can be
        // tapped by text among other seeded servicemen.
        val name = "Aaa" + newPhone().takeLast(4)
        seedUser(newPhone(), customer = false, firstName = name, serviceIds = listOf("Qr7St8Uv9Wx="))
        deviceAt("İstanbul", "Kadıköy")
        val main = home()
        // a look at the serviceman's profile in the guide, then the "Usta Ara" tab
        main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = R.id.action_customer_serviceman_guide
        // The serviceman's profile is opened from the guide before the wizard, and the test then
        // moves on to the Usta Ara tab without going back.
        main.tap(name)
        waitFor { main.top is CustomerServicemanProfileFragment }
        waitFor(what = "the profile") { name in texts(main.top!!.requireView()).joinToString() }
        main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = R.id.action_customer_search_serviceman
        waitFor { main.top is SearchServicemanFragment }

        main.tap("Tadilat")
        waitFor { main.top is DemandSubServiceFragment }
        main.tap("Fayans Döşeme")
        waitFor { main.top is DemandLocationFragment }
        // Next is tapped only once tvModify is visible, which the wait treats as the GPS location
        // being shown.
        waitFor(what = "the GPS location") { main.top!!.requireView().findViewById<View>(R.id.tvModify).visibility == View.VISIBLE }
        main.click(R.id.rlNext)

        waitFor { main.top is DemandNoteFragment }
        assertEquals("Wm1Zq0rT5xA=", DemandDetailModel.newInstance.location!!.countyId) // Kadıköy, from the GPS fix
        main.top!!.requireView().findViewById<EditText>(R.id.textInput).setText("Banyo fayansları değişecek")
        assertEquals("Devam Et", main.top!!.requireView().findViewById<TextView>(R.id.tvNext).text.toString())
        main.click(R.id.rlNext)

        waitFor { main.top is DemandPhotoFragment }
        // The picked image goes straight to the photo fragment's onActivityResult, and the counter
        // reaching 1/6 marks the upload as done.
        main.top!!.onActivityResult(553, Activity.RESULT_OK, pickedImage())
        waitFor(what = "the upload") { main.top!!.requireView().findViewById<TextView>(R.id.tvImageViewer).text.toString() == "1/6" }
        main.click(R.id.rlNext)

        waitFor { main.top is DemandDetailFragment }
        main.click(R.id.rlNext)

        waitFor { main.top is DemandServicemanFragment }
        // Ticking the serviceman's rlCheck makes the send button count one serviceman, and the
        // sbDemand switch then adds the billboard.
        main.tap(name, R.id.rlCheck)
        assertEquals("1 Ustaya Gönder", main.top!!.requireView().findViewById<TextView>(R.id.nextTextView).text.toString())
        main.top!!.requireView().findViewById<SwitchButton>(R.id.sbDemand).isChecked = true
        main.click(R.id.rlNext)

        // The success text names both the billboard and the chosen servicemen, to match the switch
        // turned on above.
        waitFor(what = "the success dialog") { ShadowDialog.getLatestDialog()?.let { "Talebiniz İlan Panosu’nda paylaşıldı ve seçmiş olduğunuz ustalara başarıyla iletildi." in texts(it.window!!.decorView) } == true }
        val done = ShadowDialog.getLatestDialog()
        done.findViewById<TextView>(R.id.tvDone).performClick()
        // Waiting for a different latest dialog keeps the next tap from landing on the dialog that
        // was just dismissed.
        waitFor { ShadowDialog.getLatestDialog() != done }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDone).performClick() // ÜCRETSİZ SİGORTALA
        waitFor { main.top is DemandListFragment }
        // nextStartedActivity takes the queued intent, which must target
        // CustomerInsuranceFormActivity.
        assertEquals(CustomerInsuranceFormActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The first listed demand card is read back, and its detail is checked field by field
        // against the inputs above.
        val card = asApp("customer/Demands")["DemandCards"].asJsonArray[0].asJsonObject
        val detail = asApp("customer/Demand/Detail", mapOf("DemandCardId" to card["Id"].asString))["DemandCardDetail"].asJsonObject
        assertEquals("Banyo fayansları değişecek", detail["Note"].asString)
        assertEquals("Wm1Zq0rT5xA=", detail["CountyId"].asString)
        assertTrue(detail["IsPublishedBillBoard"].asBoolean)
        assertEquals(1, detail["Photos"].asJsonArray.size())
        assertEquals(name, detail["Servicemans"].asJsonArray[0].asJsonObject["FirstName"].asString)
    }
}
