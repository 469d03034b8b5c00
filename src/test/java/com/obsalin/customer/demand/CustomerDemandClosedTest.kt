/*
 * Robolectric tests that drive the customer's closed demands through the app's screens: completing
 * a demand, rating its serviceman, rating the app, repeating, rebooking and deleting. Each test
 * seeds a customer and servicemen, sets up demand state directly through api(), then clicks
 * through the fragments and checks both the views and the backend record through detail() or a
 * Demands query. The private helpers chain in a fixed order: completed() builds a closed demand,
 * closedMenu() opens its card menu, and rate() fills whichever rating dialog is showing.
 */
package com.obsalin.customer.demand

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.fragment.customer.createDemandNew.CustomerServicemanProfileFragment.CustomerServicemanProfileFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetail.DemandDetailFragment
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanFragment
import com.obsalin.fragment.customer.demand.CustomerDemandCardComplete.CustomerDemandCardComplateFragment
import com.obsalin.fragment.customer.demand.CustomerDemandDetail.CustomerDemandDetailFragment
import com.obsalin.fragment.customer.demand.DemandListFragment.DemandListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs that close a demand (complete, rate) and those of the closed tab. */
class CustomerDemandClosedTest : CustomerDemandBase() {
    /**
     * Status ids of the closed tab. The first is the status a completed demand carries, as
     * completeADemandChoosingTheServiceman asserts, and the second is the id
     * cancelAnOpenDemandWithReasons queries for cancelled demands. deleteAClosedDemand passes both
     * to list every closed card.
     */
    private val closed = listOf("U2tto5SMPfg=", "L2szd8IdI11SlashRep11E=")

    /** A demand the customer completed with a serviceman named [name]; returns its id and his id. */
    private fun completed(c: String, name: String = "Mehmet"): Pair<String, String> {
        // The demand names only this serviceman, and talk() has him act on it before completion.
        val (sm, smId) = serviceman(name)
        val id = demand(c, listOf(smId))
        talk(sm, id)
        // Completion goes straight to the backend rather than through the UI, so tests that only
        // need a closed demand skip the completion screen.
        api(c, true, "customer/Demand/Complete", mapOf("DemandCardId" to id, "ServicemanId" to smId))
        return id to smId
    }

    /** Opens the closed tab and the menu of its first card. */
    private fun closedMenu(c: String): List<String> {
        openDemands(c)
        tab(1)
        // Taps the more icon of the first completed row, then returns the labels of the popup menu
        // it opens.
        click(row(R.id.rvComplatedDemands).findViewById(R.id.ivMore))
        return menu()
    }

    /** Rates in the rate dialog showing now. */
    private fun rate(stars: Int, comment: String) {
        val d = dialog()
        d.findViewById<EditText>(R.id.etComment).setText(comment)
        // Stars map to views by index stars - 1; for example, rate(3, ...) taps ivStr3. A value
        // outside 1..5 throws IndexOutOfBoundsException instead of rating.
        click(d.findViewById(listOf(R.id.ivStr1, R.id.ivStr2, R.id.ivStr3, R.id.ivStr4, R.id.ivStr5)[stars - 1]))
        click(d.findViewById(R.id.rlSave))
    }

    /**
     * Counts the child views of the rating row, not the filled stars:
     * changeAnExistingRatingAndComment waits for 5 while the held score is 2, so this only shows
     * that the row has been built.
     */
    private fun stars() = v<LinearLayout>(R.id.llRatingScore).childCount

    @Test
    fun completeADemandChoosingTheServiceman() {
        val c = seedUser(newPhone(), customer = true)
        val (sm, smId) = serviceman("Veli")
        val id = demand(c, listOf(smId))
        talk(sm, id)
        openDemands(c)
        click(row(R.id.rvActiveDemands).findViewById(R.id.ivMore))
        assertEquals(listOf("Usta Ekle", "Talebi Tamamla", "Talebi İptal Et"), menu())
        pick("Talebi Tamamla")
        waitFor { top() is CustomerDemandCardComplateFragment }
        click(v(R.id.rlNext)) // nothing chosen yet: nothing happens
        settle()
        // The same fragment stays on top and no rating dialog appears, because the customer picked
        // no serviceman.
        assertTrue(top() is CustomerDemandCardComplateFragment && !dialogShows(R.id.rlSave))
        // Selects the first (only) serviceman listed on the completion screen.
        click(row(R.id.rvServiceman))
        click(v(R.id.rlNext))
        waitFor { dialogShows(R.id.rlSave) }
        // Closing the rating dialog without rating still leaves the demand completed, as the
        // status check below shows.
        click(dialog().findViewById(R.id.ivClose))
        waitFor { top() is DemandListFragment }
        assertEquals("U2tto5SMPfg=", detail(c, id)["StatusId"].asString)
    }

    @Test
    fun rateAndCommentTheServicemanOnce() {
        val c = seedUser(newPhone(), customer = true)
        val (id, _) = completed(c)
        assertEquals(listOf("Tekrar Talep Oluştur", "Aynı Ustadan Hizmet Al", "Ustayı Değerlendir", "Talebi Sil"), closedMenu(c))
        pick("Ustayı Değerlendir")
        // Saving before any star is picked is refused with a toast, and the dialog stays open.
        click(dialog().findViewById(R.id.rlSave))
        assertEquals("Lütfen puanlama alanını boş bırakmayınız.", ShadowToast.getTextOfLatestToast())
        // Keeps this dialog instance, so the wait below checks that this one closes rather than
        // whatever dialog() returns later.
        val rateDialog = dialog()
        rate(3, "Temiz iş çıkardı")
        waitFor { !rateDialog.isShowing }
        // the rated card no longer offers rating
        settle()
        click(row(R.id.rvComplatedDemands).findViewById(R.id.ivMore))
        assertFalse(menuClosed().contains("Ustayı Değerlendir"))
        // The rating and comment are held on the demand's first serviceman entry.
        val held = detail(c, id).getAsJsonArray("Servicemans")[0].asJsonObject
        assertEquals(3, held["DemandCardRatingScore"].asInt)
        assertEquals("Temiz iş çıkardı", held["Comment"].asString)
    }

    @Test
    fun changeAnExistingRatingAndComment() {
        val c = seedUser(newPhone(), customer = true)
        val (id, _) = completed(c)
        // The earlier rating of 2 is stored through the API, so the detail screen opens with a
        // comment already shown.
        api(c, true, "customer/Demand/Comment/Add", mapOf("DemandCardId" to id, "RatingScore" to 2, "Comment" to "Geç geldi"))
        openDemands(c)
        // Cleared so that this test meets no app-rating prompt, unlike rateTheAppAfterAHighRating,
        // which sets it to true.
        AppcentApplication.clientPreferences.isFirstRateUs = false // the app was rated before
        tab(1)
        click(row(R.id.rvComplatedDemands))
        waitFor { top() is CustomerDemandDetailFragment && stars() == 5 }
        assertEquals("Geç geldi", v<TextView>(R.id.tvComment).text.toString())
        // The edit icon reopens the same rating dialog that rate() fills.
        click(v(R.id.ivEditRateAndComment))
        rate(4, "İşini iyi yaptı")
        waitFor { v<TextView>(R.id.tvComment).text.toString() == "İşini iyi yaptı" }
        assertEquals(4, detail(c, id).getAsJsonArray("Servicemans")[0].asJsonObject["DemandCardRatingScore"].asInt)
    }

    @Test
    fun rateTheAppAfterAHighRating() {
        val c = seedUser(newPhone(), customer = true)
        completed(c)
        openDemands(c)
        // With the flag true, the detail offers flRateDemand, and a 5-star rating leads to the
        // app-rating prompt.
        AppcentApplication.clientPreferences.isFirstRateUs = true
        tab(1)
        click(row(R.id.rvComplatedDemands))
        waitFor { top() is CustomerDemandDetailFragment && v<View>(R.id.flRateDemand).visibility == View.VISIBLE }
        click(v(R.id.flRateDemand))
        rate(5, "Harika")
        waitFor { dialogShows(R.id.btn_positive) }
        // Clears earlier started activities, so the next one read is the intent fired by the
        // positive button.
        shadowOf(app).clearNextStartedActivities()
        click(dialog().findViewById(R.id.btn_positive))
        assertEquals("market://details?id=com.obsalin", shadowOf(app).nextStartedActivity.data.toString())
        // Accepting the prompt clears the flag, so it is not offered again.
        assertFalse(AppcentApplication.clientPreferences.isFirstRateUs)
        waitFor { stars() == 5 }
    }

    @Test
    fun repeatAClosedDemand() {
        val c = seedUser(newPhone(), customer = true)
        val (_, smId) = serviceman()
        val id = demand(c, listOf(smId), note = "Balkon boyanacak")
        // Cancelled through the API with one reason id and an empty other comment. A cancelled
        // card's menu lacks the serviceman options a completed one shows.
        api(c, true, "customer/Demand/Cancel", mapOf("DemandCardId" to id, "ActionReasonChoiceIds" to listOf("Cr1Ea2Sn3Oa="), "OtherReasonComment" to ""))
        assertEquals(listOf("Tekrar Talep Oluştur", "Talebi Sil"), closedMenu(c))
        pick("Tekrar Talep Oluştur")
        waitFor { top() is DemandDetailFragment }
        // The repeat flow opens the demand form with the old note filled in.
        waitFor { texts(top()!!.requireView()).contains("Balkon boyanacak") }
        click(v(R.id.rlNext))
        waitFor { top() is DemandServicemanFragment }
        click(row(R.id.rvServiceman).findViewById(R.id.rlCheck))
        click(v(R.id.rlNext))
        waitFor(what = "the success dialog") { dialogWith("Talebiniz seçmiş olduğunuz usta/ustalara başarıyla iletildi.") }
        click(dialog().findViewById(R.id.tvDone))
        // After the success dialog, a second dialog offers a button reading "ATLA", which the test
        // taps to return to the list.
        waitFor { dialogShows(R.id.tvCancel) && dialog().findViewById<TextView>(R.id.tvCancel).text.toString() == "ATLA" }
        click(dialog().findViewById(R.id.tvCancel))
        waitFor { top() is DemandListFragment }
        waitFor { v<RecyclerView>(R.id.rvActiveDemands).adapter!!.itemCount == 1 }
        // Queries active demands to find the id of the new card, which is the only one.
        val cards = api(c, true, "customer/Demands", mapOf("StatusId" to listOf("lnH1Ud6xztg="), "PageIndex" to 1, "PageSize" to 20)).getAsJsonArray("DemandCards")
        val again = detail(c, cards[0].asJsonObject["Id"].asString)
        // The repeated demand copies the old one's subcategory, county, note and serviceman.
        assertEquals(listOf("Ab1Cd2Ef3Gh=", "Wm1Zq0rT5xA=", "Balkon boyanacak", smId), listOf(again["SubCategoryId"].asString,
            again["CountyId"].asString, again["Note"].asString, again["Servicemans"].asJsonArray[0].asJsonObject["ServicemanId"].asString))
    }

    @Test
    fun bookTheSameServicemanAgain() {
        val c = seedUser(newPhone(), customer = true)
        completed(c, "Hasan")
        closedMenu(c)
        pick("Aynı Ustadan Hizmet Al")
        // Waits until the profile screen shows the same serviceman the demand was completed with.
        waitFor { top() is CustomerServicemanProfileFragment && texts(top()!!.requireView()).any { it.contains("Hasan") } }
    }

    @Test
    fun deleteAClosedDemand() {
        val c = seedUser(newPhone(), customer = true)
        completed(c)
        closedMenu(c)
        pick("Talebi Sil")
        // Confirms the delete in the warning dialog.
        click(dialog().findViewById(R.id.tvDone))
        waitFor { v<View>(R.id.emptyContainer).visibility == View.VISIBLE && v<RecyclerView>(R.id.rvComplatedDemands).adapter!!.itemCount == 0 }
        // Neither closed status returns any card, so the deletion reached the backend and not only
        // the list.
        assertEquals(0, api(c, true, "customer/Demands", mapOf("StatusId" to closed, "PageIndex" to 1, "PageSize" to 20)).getAsJsonArray("DemandCards").size())
    }
}
