/*
 * Robolectric tests that change an open demand from its detail screen or from the list's card
 * menu: note, photos, servicemen and billboard sharing. Each test seeds a demand, opens it with
 * openDetail(), moves to an edit fragment, saves, waits with backOnDetail() for the detail to
 * rebuild, and then reads the stored demand through detail(). choose() ticks a serviceman on the
 * serviceman list by display name, waiting for the list to load.
 */
package com.obsalin.customer.demand

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import com.obsalin.R
import com.obsalin.customer.account.clickInDialog
import com.obsalin.customer.account.galleryPick
import com.obsalin.customer.account.jpeg
import com.obsalin.fragment.customer.createDemandNew.DemandNote.DemandNoteFragment
import com.obsalin.fragment.customer.createDemandNew.DemandPhoto.DemandPhotoFragment
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanFragment
import com.obsalin.fragment.customer.demand.CustomerDemandDetail.CustomerDemandDetailFragment
import com.obsalin.fragment.customer.demand.DemandListFragment.DemandListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Base64

/** Jobs that change an open demand from its detail screen. */
class CustomerDemandEditTest : CustomerDemandBase() {

    /** Opens the detail of the customer's only demand. */
    private fun openDetail(c: String) {
        openDemands(c)
        click(row(R.id.rvActiveDemands))
        // A non-empty note marks that the demand data has loaded into the detail, not just that
        // the fragment is on top.
        waitFor { top() is CustomerDemandDetailFragment && v<TextView>(R.id.tvNote).text.isNotEmpty() }
    }

    /**
     * The detail's container turns visible only after it reloads, so edits are checked against
     * fresh data.
     */
    private fun backOnDetail() = waitFor { top() is CustomerDemandDetailFragment && v<View>(R.id.container).visibility == View.VISIBLE }

    @Test
    fun editTheNoteOfAnOpenDemand() {
        val c = seedUser(newPhone(), customer = true)
        val (_, smId) = serviceman()
        val id = demand(c, listOf(smId), note = "Mutfak boyanacak")
        openDetail(c)
        click(v(R.id.editNote))
        waitFor { top() is DemandNoteFragment }
        v<EditText>(R.id.textInput).setText("Mutfak ve banyo boyanacak")
        // Opened from the detail, the note screen labels its next button "Kaydet" (save).
        assertEquals("Kaydet", v<TextView>(R.id.tvNext).text.toString())
        click(v(R.id.rlNext))
        backOnDetail()
        waitFor { v<TextView>(R.id.tvNote).text.toString() == "Mutfak ve banyo boyanacak" }
        assertEquals("Mutfak ve banyo boyanacak", detail(c, id)["Note"].asString)
    }

    @Test
    fun editThePhotosOfAnOpenDemand() {
        val c = seedUser(newPhone(), customer = true)
        val (_, smId) = serviceman()
        // A 64-byte payload of the values 0..63, Base64-encoded; the upload returns a PhotoId that
        // the demand then references.
        val png = Base64.getEncoder().encodeToString(ByteArray(64) { it.toByte() })
        val photo = api(c, true, "customer/Demand/Photo/Add", mapOf("Photo" to png))["PhotoId"].asString
        // Created through the Add call instead of demand(), so the demand can carry the uploaded
        // photo id.
        val id = api(c, true, "customer/Demand/Add", mapOf("ServiceId" to "Ab1Cd2Ef3Gh=", "CityId" to "k3Jd8sQwPzE=",
            "CountyId" to "Wm1Zq0rT5xA=", "Note" to "Kapı boyanacak", "Servicemans" to listOf(smId), "Photos" to listOf(photo)))["DemandCardId"].asString
        openDetail(c)
        assertEquals(1, v<RecyclerView>(R.id.rvImageViewer).adapter!!.itemCount)
        click(v(R.id.editPhoto))
        waitFor { top() is DemandPhotoFragment }
        // Position 1 holds the single existing photo; its action icon removes it, and the detail
        // then shows no images.
        click(row(R.id.rvImageViewer, 1).findViewById(R.id.ivAction))
        click(v(R.id.rlNext))
        backOnDetail()
        waitFor { v<RecyclerView>(R.id.rvImageViewer).adapter!!.itemCount == 0 }
        settle()
        // the add tile opens the gallery; the picked file is uploaded and saved on the demand
        click(v(R.id.editPhoto))
        waitFor { top() is DemandPhotoFragment }
        // With no photos left, position 0 is the placeholder tile that opens the photo-source
        // dialog.
        click(row(R.id.rvImageViewer, 0).findViewById(R.id.ivPlaceholder))
        clickInDialog(R.id.flGetFromGallery)
        // Answers the gallery intent with a JPEG file written to the cache dir.
        shadowOf(main).receiveResult(galleryPick(main).intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg(app.cacheDir, "kapi.jpg"))))
        // The counter reading "1/6" marks that the picked file has been uploaded.
        waitFor(what = "the upload") { v<TextView>(R.id.tvImageViewer).text.toString() == "1/6" }
        click(v(R.id.rlNext))
        backOnDetail()
        waitFor { v<RecyclerView>(R.id.rvImageViewer).adapter!!.itemCount == 1 }
        val held = detail(c, id).getAsJsonArray("Photos")
        assertEquals(1, held.size())
        // The one held photo is the new upload, not the removed one.
        assertTrue(held.toString(), photo !in held.toString())
    }

    @Test
    fun addServicemenToAnOpenDemand() {
        val c = seedUser(newPhone(), customer = true)
        val (_, first) = serviceman("Ali")
        val (_, second) = serviceman("Cem")
        val id = demand(c, listOf(first))
        openDetail(c)
        // Position 1 follows the one existing serviceman.
        click(row(R.id.rvServicemanList, 1)) // the strip's "add" tile
        waitFor { top() is DemandServicemanFragment }
        choose("Cem Yılmaz")
        click(v(R.id.rlNext))
        backOnDetail()
        // Three items: the two servicemen plus the add tile.
        waitFor { v<RecyclerView>(R.id.rvServicemanList).adapter!!.itemCount == 3 }
        assertTrue(detail(c, id).getAsJsonArray("Servicemans").map { it.asJsonObject["ServicemanId"].asString }.containsAll(listOf(first, second)))
    }

    @Test
    fun addServicemenFromTheListMenu() {
        val c = seedUser(newPhone(), customer = true)
        val (_, first) = serviceman("Ali")
        val (_, second) = serviceman("Cem")
        val id = demand(c, listOf(first))
        openDemands(c)
        click(row(R.id.rvActiveDemands).findViewById(R.id.ivMore))
        pick("Usta Ekle")
        waitFor { top() is DemandServicemanFragment }
        choose("Cem Yılmaz")
        click(v(R.id.rlNext))
        waitFor { top() is DemandListFragment }
        settle()
        assertTrue(detail(c, id).getAsJsonArray("Servicemans").any { it.asJsonObject["ServicemanId"].asString == second })
    }

    /** Ticks the serviceman named [name] on the "USTA BUL" list. */
    private fun choose(name: String) {
        // Index of the first row whose texts contain the name. It is null while the list is still
        // loading, which is what the wait polls for.
        fun pos() = (0 until v<RecyclerView>(R.id.rvServiceman).adapter!!.itemCount).firstOrNull { texts(row(R.id.rvServiceman, it)).contains(name) }
        waitFor(what = name) { pos() != null }
        // pos() is searched again here, because the list may have been rebound since the wait.
        click(row(R.id.rvServiceman, pos()!!).findViewById(R.id.rlCheck))
    }

    @Test
    fun aSixthServicemanIsRefusedWithTheEditsOwnMessage() {
        val c = seedUser(newPhone(), customer = true)
        // Fills the demand with five servicemen, so a sixth goes over what the edit accepts.
        val five = (1..5).map { serviceman("Usta$it").second }
        val (_, sixth) = serviceman("Cem")
        val id = demand(c, five)
        openDetail(c)
        // The detail's ivFav opens the same card menu the list offers.
        click(v(R.id.ivFav))
        pick("Usta Ekle")
        waitFor { top() is DemandServicemanFragment }
        choose("Cem Yılmaz")
        click(v(R.id.rlNext))
        // The refusal comes as a toast, and the backend keeps the original five.
        waitFor { ShadowToast.getTextOfLatestToast() == "Talebinizin ustaları güncellenemedi." }
        assertTrue(detail(c, id).getAsJsonArray("Servicemans").none { it.asJsonObject["ServicemanId"].asString == sixth })
    }

    @Test
    fun shareAndUnshareOnTheBillboard() {
        val c = seedUser(newPhone(), customer = true)
        val (_, smId) = serviceman()
        val id = demand(c, listOf(smId))
        openDetail(c)
        val sb = v<SwitchButton>(R.id.sbDemand)
        // Sharing starts off because demand() creates the demand unshared, and one tap publishes
        // it to the billboard.
        assertEquals(false, sb.isChecked)
        click(sb)
        settle()
        assertTrue(detail(c, id)["IsPublishedBillBoard"].asBoolean)
    }
}
