/*
 * Tests the serviceman guide and a serviceman's profile as a customer sees them, and sending a
 * demand from that profile. serviceman seeds a uniquely named serviceman and signs him in,
 * returning his name, his id and the sign-in response. guide opens the guide tab and answers its
 * location screen if it shows. guideProfile combines the two to open the new serviceman's profile
 * from his guide row. The tests cover the first location choice, search, sorting and paging of the
 * list, the profile with reference jobs and comments, favouriting and blocking, and a demand sent
 * only to that serviceman.
 */
package com.obsalin.customer.create

import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import backend.BackendServer
import com.google.gson.JsonObject
import com.obsalin.serviceman.work.Work
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.CommentFragment.CommentFragment
import com.obsalin.fragment.customer.createDemandNew.CustomerServicemanProfileFragment.CustomerServicemanProfileFragment
import com.obsalin.fragment.customer.demand.DemandListFragment.DemandListFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetail.DemandDetailFragment
import com.obsalin.fragment.customer.createDemandNew.DemandLocation.DemandLocationFragment
import com.obsalin.fragment.customer.createDemandNew.DemandNote.DemandNoteFragment
import com.obsalin.fragment.customer.createDemandNew.DemandPhoto.DemandPhotoFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSearchService.DemandSearchServiceFragment
import com.obsalin.fragment.customer.guide.GuideFragment.ServicemanGuideFragment
import com.obsalin.fragment.customer.guide.GuideLocationFragment.ServicemanGuideLocationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.app.AlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The serviceman guide and a serviceman's profile as the customer sees them. */
class CustomerCreateGuideTest : CustomerCreateBase() {

    /** A serviceman in Kadıköy with a first name no other test uses; returns (name, id, his session). */
    private fun serviceman(): Triple<String, String, JsonObject> {
        // The Aab prefix plus four digits of a new phone keeps the name apart; the filter test
        // relies on the shared prefix to spot rows that should have been dropped.
        val name = "Aab" + newPhone().takeLast(4)
        val phone = seedUser(newPhone(), customer = false, firstName = name)
        // The response's UserId is his id for later checks, and the response itself is kept for
        // calls made as him.
        return signin(phone, customer = false).let { Triple(name, it["UserId"].asString, it) }
    }

    /** Opens the guide tab, choosing İstanbul / Kadıköy on its first location screen when it asks. */
    private fun CustomerMainPageActivity.guide() {
        findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = R.id.action_customer_serviceman_guide
        // Either fragment may come up first, and the location screen is answered only when it is
        // the one showing.
        waitFor { top is ServicemanGuideLocationFragment || top is ServicemanGuideFragment }
        if (top is ServicemanGuideLocationFragment) chooseCounty(1, 1)
        waitFor { top is ServicemanGuideFragment }
    }

    /** A new serviceman's profile, opened from his row in the guide; returns the main page and his id. */
    private fun guideProfile(): Pair<CustomerMainPageActivity, String> {
        val (name, id) = serviceman()
        val main = home()
        main.guide()
        main.tap(name)
        waitFor { main.top is CustomerServicemanProfileFragment }
        waitFor(what = "the profile") { name in texts(main.top!!.requireView()).joinToString() }
        return main to id
    }

    @Test
    fun firstGuideLocationNeedsACounty() {
        val (name, _) = serviceman()
        // a customer whose profile has no city / county, so nothing is saved for the guide
        val phone = newPhone()
        val token = post("customer/Signup", mapOf("PhoneNumber" to phone, "Password" to PASSWORD, "FirstName" to "Elif",
            "LastName" to "Kaya", "Email" to "$phone@example.com"))["Token"].asString
        post("customer/ActivationCode/Send", mapOf("AccessToken" to token))
        post("customer/ActivationCode/Verify", mapOf("AccessToken" to token, "ActivationCode" to BackendServer.lastCode(phone)))
        login(phone, customer = true)
        val main = launch() as CustomerMainPageActivity
        main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = R.id.action_customer_serviceman_guide
        // With no saved location, the guide tab opens on its location screen.
        waitFor { main.top is ServicemanGuideLocationFragment }
        // Choosing the city without a county is refused with a toast; the county at position 1
        // then opens the guide and is stored as guideLocation.
        main.chooseCounty(1, 0)
        assertEquals("Lütfen hizmet almak istediğiniz konumu seçiniz.", ShadowToast.getTextOfLatestToast())
        main.chooseCounty(1, 1)
        waitFor { main.top is ServicemanGuideFragment }
        assertEquals("Wm1Zq0rT5xA=", AppcentApplication.clientPreferences.guideLocation!!.countyId)
        main.tap(name)
    }

    @Test
    fun guideListsByCategoryAndFiltersByName() {
        // Twenty extra servicemen are seeded before the named one, so the guide needs a second
        // page.
        repeat(20) { seedUser(newPhone(), customer = false) } // more than the guide's first page
        val (name, _) = serviceman()
        val main = home()
        main.guide()
        main.tap(name)  // listed under "all categories"
        waitFor { main.top is CustomerServicemanProfileFragment }
        waitFor(what = "the profile") { name in texts(main.top!!.requireView()).joinToString() }
        // popBackStack returns from the profile to the guide, so the same list can be filtered
        // next.
        main.supportFragmentManager.popBackStack()
        waitFor { main.top is ServicemanGuideFragment }
        main.top!!.requireView().findViewById<EditText>(R.id.etToolbarSearch).setText(name)
        // The filter counts as applied only when the named row is listed and no other row starts
        // with the Aab prefix used by this class's other servicemen.
        waitFor { texts(main.top!!.requireView().findViewById(R.id.rvServiceman)).any { it.startsWith(name) } &&
            texts(main.top!!.requireView().findViewById(R.id.rvServiceman)).none { it.startsWith("Aab") && !it.startsWith(name) } }
        main.click(R.id.ivFilter)
        val sort = ShadowAlertDialog.getLatestAlertDialog()
        // The sort dialog's first option is chosen and confirmed, and it is saved as
        // selectedSortingMethod 0.
        shadowOf(sort).clickOnItem(0) // İsme Göre
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waiting for the dialog to close lets the list reload in the new order before the tap.
        waitFor { !sort.isShowing }
        assertEquals(0, AppcentApplication.clientPreferences.selectedSortingMethod)
        main.tap(name)
        waitFor { main.top is CustomerServicemanProfileFragment }
        waitFor(what = "the profile") { name in texts(main.top!!.requireView()).joinToString() }
        main.supportFragmentManager.popBackStack()
        waitFor { main.top is ServicemanGuideFragment }
        // Clearing the search text restores the unfiltered list, whose first page holds 20 rows.
        main.top!!.requireView().findViewById<EditText>(R.id.etToolbarSearch).setText("")
        // the filter cleared, the list's end brings its next page
        val list = main.top!!.requireView().findViewById<RecyclerView>(R.id.rvServiceman)
        waitFor { list.adapter!!.itemCount == 20 }
        // Scrolling to the last of those 20 rows, index 19, triggers loading of the next page.
        list.scrollToPosition(19)
        waitFor(what = "the next page") { list.adapter!!.itemCount > 20 }
        // The category tab is tapped by its title, and the wait passes once the named serviceman
        // is gone from the list.
        main.tap("Elektrik") // a Tadilat serviceman is not listed there
        waitFor(what = "the Elektrik tab") { texts(main.top!!.requireView().findViewById(R.id.rvServiceman)).none { it.startsWith(name) } }
    }

    @Test
    fun profileShowsTheServicemanAndAllItsComments() {
        val (name, id, sm) = serviceman()
        // two reference photos, the first approved by the office
        val refJob = mapOf("Photo" to Work.PNG, "ReferenceJobStatusId" to 0)
        // Approval runs between the two adds, so the second job stays unapproved, and the profile
        // later lists one reference job.
        call(sm, "serviceman/ReferenceJobs/Add", refJob); BackendServer.approveReferenceJobs(sm["PhoneNumber"].asString)
        call(sm, "serviceman/ReferenceJobs/Add", refJob)
        val customer = signin(seedUser(newPhone(), customer = true), customer = true)
        // A separate customer adds, completes and comments on five demands with rating 4, so the
        // completed count reaches 5 and the comments page has entries.
        repeat(5) {
            val d = call(customer, "customer/Demand/Add", mapOf("ServiceId" to "Ab1Cd2Ef3Gh=", "CityId" to "k3Jd8sQwPzE=",
                "CountyId" to "Wm1Zq0rT5xA=", "Servicemans" to listOf(id)))["DemandCardId"].asString
            call(customer, "customer/Demand/Complete", mapOf("DemandCardId" to d, "ServicemanId" to id))
            call(customer, "customer/Demand/Comment/Add", mapOf("DemandCardId" to d, "RatingScore" to 4, "Comment" to "Yorum $it"))
        }
        val main = home()
        main.guide()
        // back before the profile has loaded (the stand-in held up, as on a slow line): the guide still shows
        synchronized(BackendServer) {
            main.tap(name)
            waitFor { main.top is CustomerServicemanProfileFragment && main.top!!.view != null }
            main.onBackPressed()
        }
        settle()
        // A second visit, with the backend no longer held, must load the profile normally.
        main.tap(name)
        waitFor { main.top is CustomerServicemanProfileFragment }
        val profile = main.top!!.requireView()
        waitFor(what = "the profile") { profile.findViewById<TextView>(R.id.tvCompletedRequestCount).text.toString() == "5" }
        assertTrue("Referans İşler" in texts(profile))
        // Only one of the two reference jobs is listed.
        assertEquals(1, profile.findViewById<RecyclerView>(R.id.referenceJobRecyclerView).adapter!!.itemCount)
        // tvShowAll opens the full comments page, whose rows must include the seeded comments.
        main.click(R.id.tvShowAll)
        waitFor(what = "the comments page") { main.top is CommentFragment }
        val all = texts(main.top!!.requireView())
        assertTrue(all.toString(), all.any { it.startsWith("Yorum") })
    }

    @Test
    fun favouriteAndBlockFromTheProfile() {
        val (main, id) = guideProfile()
        // Reads the favourite servicemen's ids from the backend.
        fun favourites() = asApp("customer/Serviceman/Favourites")["Servicemans"].asJsonArray.map { it.asJsonObject["Id"].asString }

        main.click(R.id.ivFav)
        // ivFav asks for confirmation, and the success dialog follows the answer.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDone).performClick() // Evet
        waitFor(what = "the favourite dialog") { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Usta favorilere eklendi") }
        assertEquals(listOf(id), favourites())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDone).performClick()
        // A second ivFav tap with the same confirmation removes him from the favourites again.
        main.click(R.id.ivFav)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDone).performClick()
        waitFor(what = "the removal") { favourites().isEmpty() }

        main.click(R.id.ivMenu)
        main.click(R.id.tvBlock)
        val dialog = ShadowDialog.getLatestDialog()
        // The first tvSave tap moves the block dialog on to its reasons, where the same button
        // reads Kaydet.
        dialog.findViewById<TextView>(R.id.tvSave).performClick()
        waitFor(what = "the reasons") { texts(dialog.window!!.decorView).contains("Kaydet") }
        dialog.findViewById<TextView>(R.id.tvSave).performClick()
        // Saving with no reason ticked is refused with a toast.
        assertEquals("Lütfen en az 1 engelleme sebebi seçiniz.", ShadowToast.getTextOfLatestToast())
        // The reason at position 1 is ticked through its CheckBox inside the dialog's
        // RecyclerView.
        dialog.findViewById<RecyclerView>(R.id.rvBlock).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.chkReason).performClick()
        dialog.findViewById<TextView>(R.id.tvSave).performClick()
        waitFor(what = "the block dialog") { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Usta engellendi") }
        // After blocking, the profile's block entry offers to lift the block, and the backend
        // lists him as blocked.
        assertEquals("Engeli Kaldır", main.top!!.requireView().findViewById<TextView>(R.id.tvBlock).text.toString())
        assertEquals(listOf(id), asApp("customer/Serviceman/Blocks")["Servicemans"].asJsonArray.map { it.asJsonObject["Id"].asString })
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDone).performClick()
        // Closing the block dialog leaves the profile for the demand list.
        waitFor { main.top is DemandListFragment }
    }

    @Test
    fun demandSentDirectlyToTheGuideServiceman() {
        val (main, id) = guideProfile()
        // rlSendRequest starts the wizard with this serviceman already chosen, so no serviceman
        // step follows, and Next on the detail page sends the demand.
        main.click(R.id.rlSendRequest)
        waitFor { main.top is DemandSearchServiceFragment }
        main.tap("Tadilat")
        main.tap("Boya Badana")
        waitFor { main.top is DemandLocationFragment }
        // Here the location is chosen by hand, at the same county positions guide uses.
        main.chooseCounty(1, 1)
        waitFor { main.top is DemandNoteFragment }
        main.top!!.requireView().findViewById<EditText>(R.id.textInput).setText("Salon boyanacak")
        main.click(R.id.rlNext)
        waitFor { main.top is DemandPhotoFragment }
        main.click(R.id.rlNext)
        waitFor { main.top is DemandDetailFragment }
        main.click(R.id.rlNext)
        waitFor(what = "the success dialog") { ShadowDialog.getLatestDialog()?.let { "Talebiniz seçmiş olduğunuz usta/ustalara başarıyla iletildi." in texts(it.window!!.decorView) } == true }
        val done = ShadowDialog.getLatestDialog()
        done.findViewById<TextView>(R.id.tvDone).performClick()
        waitFor { ShadowDialog.getLatestDialog() != done }
        // Skipping the second dialog leads to the demand list.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCancel).performClick() // ATLA
        waitFor { main.top is DemandListFragment }

        val card = asApp("customer/Demands")["DemandCards"].asJsonArray[0].asJsonObject
        val detail = asApp("customer/Demand/Detail", mapOf("DemandCardId" to card["Id"].asString))["DemandCardDetail"].asJsonObject
        // The sub-category and the single serviceman id are read back from the demand detail on
        // the backend.
        assertEquals("Ab1Cd2Ef3Gh=", detail["SubCategoryId"].asString)
        assertEquals(listOf(id), detail["Servicemans"].asJsonArray.map { it.asJsonObject["ServicemanId"].asString })
    }
}
