/*
 * Drives the customer's create-demand wizard from the search tab and checks the rules each step
 * enforces: a county in a served area before leaving the location step, the note counter and next
 * label against the note length, at most six photos, and no choice of a serviceman at his weekly
 * limit. Each test starts from home(), a fresh customer on the main page, and walks forward with
 * tap, click and chooseCounty from CustomerCreateBase, waiting until the expected fragment is on
 * top. Results are read from the top fragment's views, the latest toast and
 * DemandDetailModel.newInstance.
 */
package com.obsalin.customer.create

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.DeviceGeocoder
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.customer.createDemandNew.DemandDetail.DemandDetailFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandLocation.DemandLocationFragment
import com.obsalin.fragment.customer.createDemandNew.DemandNote.DemandNoteFragment
import com.obsalin.fragment.customer.createDemandNew.DemandPhoto.DemandPhotoFragment
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanFragment
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowGeocoder
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** The create-demand wizard's step rules: location, note length, photo limit, serviceman choice. */
@Config(shadows = [DeviceGeocoder::class])
class CustomerCreateRulesTest : CustomerCreateBase() {

    /** From the search tab to the location step of "Tadilat / Fayans Döşeme". */
    private fun CustomerMainPageActivity.toLocation() {
        // tap waits until a row showing the text exists, so it can run while the category list is
        // still loading.
        tap("Tadilat")
        tap("Fayans Döşeme")
        // Returning before the location fragment is on top would let the caller's next lookups hit
        // the previous screen.
        waitFor { top is DemandLocationFragment }
    }

    /** [n] picked gallery images, as the system picker hands them back. */
    private fun picked(n: Int): Intent {
        // Each image is a real 8x8 JPEG in the app cache, so code that opens the picked URIs finds
        // decodable data rather than an empty file.
        val uris = (1..n).map {
            val file = File.createTempFile("pick", ".jpg", app.cacheDir)
            file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Uri.fromFile(file)
        }
        // The clip holds the first URI, and each further one is added as an item, as a
        // multi-select result arrives; n must be at least 1 or uris[0] throws.
        val clip = ClipData.newRawUri("images", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        return Intent().apply { clipData = clip }
    }

    /**
     * The view is looked up on whichever fragment is on top when this is called, so the same id
     * reads a different screen once the wizard moves on.
     */
    private fun CustomerMainPageActivity.text(id: Int) = top!!.requireView().findViewById<TextView>(id)

    @Test
    fun locationNeedsACountyInTheServedArea() {
        val main = home()
        deviceAt("Bursa", "Nilüfer") // the fix comes after the main page started, so none was cached
        main.toLocation()
        // The error and the location label fill in only after the geocoder answers, so the test
        // waits on the error's visibility before reading either.
        waitFor(what = "the GPS answer") { main.text(R.id.tvError).visibility == View.VISIBLE }
        assertEquals("Bulunduğunuz konumuma hizmet verilememektedir.\nFarklı bir konum seçerek ustalara ulaşabilirsiniz.", main.text(R.id.tvError).text.toString())
        assertEquals("Bursa, Nilüfer", main.text(R.id.tvLocation).text.toString())
        // Next with an unserved county must not leave the step; the toast is the only sign of the
        // refusal.
        main.click(R.id.rlNext)
        assertEquals("Lütfen hizmet almak istediğiniz konumu seçiniz.", ShadowToast.getTextOfLatestToast())
        main.chooseCounty(2, 0) // Ankara, no county
        assertEquals(DemandLocationFragment::class.java, main.top!!.javaClass)
        // With a real county at position 1, next is accepted and the note step follows.
        main.chooseCounty(2, 1)
        waitFor { main.top is DemandNoteFragment }
        // The county id reaches the wizard's model only once the location step accepts it.
        assertEquals("Tg3Rf5Ed7Ws=", DemandDetailModel.newInstance.location!!.countyId)
    }

    /** The wizard up to its note step, in a county of the served area. */
    private fun noteStep() = home().apply {
        toLocation()
        chooseCounty(1, 1)
        waitFor { top is DemandNoteFragment }
    }

    @Test
    fun noteCounterShowsNearAndAtTheLimit() {
        val main = noteStep()
        val input = main.top!!.requireView().findViewById<EditText>(R.id.textInput)
        // 469 characters keep the counter invisible and 470 shows it as 470/500 in green, so 470
        // is where it appears; at 500 it turns red.
        input.setText("a".repeat(469))
        assertEquals(View.INVISIBLE, main.text(R.id.infoText).visibility)
        input.setText("a".repeat(470))
        assertEquals("470/500", main.text(R.id.infoText).text.toString())
        assertEquals(Color.parseColor("#7ed321"), main.text(R.id.infoText).currentTextColor)
        input.setText("a".repeat(500))
        assertEquals(Color.parseColor("#ff3b30"), main.text(R.id.infoText).currentTextColor)
        // Any note text gives the next button the continue label, and clearing the input switches
        // it back to the skip label.
        assertEquals("Devam Et", main.text(R.id.tvNext).text.toString())
        input.setText("")
        assertEquals("Atla", main.text(R.id.tvNext).text.toString())
    }

    @Test
    fun photoStepTakesAtMostSixPhotos() {
        val main = noteStep()
        main.click(R.id.rlNext)
        waitFor { main.top is DemandPhotoFragment }
        assertEquals("0/6", main.text(R.id.tvImageViewer).text.toString())
        // The picker result is handed straight to the fragment's onActivityResult, with the same
        // request code used for the second pick below.
        main.top!!.onActivityResult(553, Activity.RESULT_OK, picked(5))
        // The counter rises as the uploads finish, so the test waits for 5/6 rather than asserting
        // at once.
        waitFor(what = "5 uploads") { main.text(R.id.tvImageViewer).text.toString() == "5/6" }
        assertEquals("Devam Et", main.text(R.id.tvNext).text.toString())

        // the add tile opens the gallery for the one photo left; the picker keeps one of three
        val grid = main.top!!.requireView().findViewById<RecyclerView>(R.id.rvImageViewer)
        // The grid lays its tiles out after the uploads, so child 0 is fetched only once a child
        // exists.
        waitFor { grid.childCount > 0 }
        grid.getChildAt(0).findViewById<View>(R.id.ivPlaceholder).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.flGetFromGallery).performClick()
        // Waits until the gallery tap has started an activity for a result, so the result that
        // follows answers a real request.
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        main.top!!.onActivityResult(553, Activity.RESULT_OK, picked(3))
        waitFor(what = "the sixth upload") { main.text(R.id.tvImageViewer).text.toString() == "6/6" }
        assertEquals(Color.parseColor("#ff3b30"), main.text(R.id.tvImageViewer).currentTextColor)
        // Six photos in the model is the five from the first pick plus the one kept from the
        // three.
        assertEquals(6, DemandDetailModel.newInstance.photo.size)
    }

    @Test
    fun servicemanChoiceLimits() {
        // The name ends in four digits of a fresh phone, so the row that tap finds by this text
        // belongs to this serviceman.
        val full = "Aac" + newPhone().takeLast(4)
        val sm = seedUser(newPhone(), customer = false, firstName = full, serviceIds = listOf("Qr7St8Uv9Wx="))
        // His UserId goes into the Servicemans list of each demand below.
        val smId = signin(sm, customer = false)["UserId"].asString
        val other = signin(seedUser(newPhone(), customer = true), customer = true)
        repeat(20) { // the weekly limit of demands a serviceman takes
            call(other, "customer/Demand/Add", mapOf("ServiceId" to "Qr7St8Uv9Wx=", "CityId" to "k3Jd8sQwPzE=",
                "CountyId" to "Wm1Zq0rT5xA=", "Servicemans" to listOf(smId)))
        }
        val main = noteStep()
        main.click(R.id.rlNext)
        waitFor { main.top is DemandPhotoFragment }
        // The photo and detail steps are passed with next and left empty.
        main.click(R.id.rlNext)
        waitFor { main.top is DemandDetailFragment }
        main.click(R.id.rlNext)
        waitFor { main.top is DemandServicemanFragment }

        // Checking a serviceman at his limit shows the toast and leaves him unselected, so the
        // send label stays and next still finds no choice.
        main.tap(full, R.id.rlCheck)
        assertEquals("$full ustaya haftalık talep gönderme limitini doldurdunuz.Lütfen başka bir usta seçiniz.", ShadowToast.getTextOfLatestToast())
        assertEquals("Gönder", main.text(R.id.nextTextView).text.toString())
        main.click(R.id.rlNext)
        assertEquals("Usta seçiniz veya ilan panosunda paylaşınız.", ShadowToast.getTextOfLatestToast())
        // Turning the switch on changes the toast an empty choice gives, so both messages are
        // checked.
        main.top!!.requireView().findViewById<SwitchButton>(R.id.sbDemand).isChecked = true
        main.click(R.id.rlNext)
        assertEquals("Lütfen talep göndermek için usta seçiniz.", ShadowToast.getTextOfLatestToast())
    }
}
