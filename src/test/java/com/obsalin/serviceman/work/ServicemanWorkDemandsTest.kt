/*
 * Drives the serviceman's demand screens end to end under Robolectric, against data seeded for
 * each test through the AppTest and Work helpers. Each test builds a demand that a customer sends
 * to a new serviceman, logs him in, and then works the UI by clicking views and waiting for
 * visible text. The helpers must run in order: directed creates the data, myDemands logs in and
 * waits for the customer's row, and openRow opens that row's detail. Later clicks rely on those
 * waits having finished. Results are checked on screen and also by fetching serviceman/Demands
 * through asApp and reading this demand's serviceman status id.
 */
package com.obsalin.serviceman.work

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obsalin.AppTest
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer.BillboardDetailFragment.BillboardDetailFragment
import com.obsalin.fragment.serviceman.demand.ServicemanChatFragment.ServicemanChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ServicemanWorkDemandsTest : AppTest() {

    /** A serviceman with a demand sent to him by a customer named [name]; returns his phone and the demand. */
    private fun directed(name: String, note: String = "Mutfak boyası"): Pair<String, String> {
        val sm = seedUser(newPhone(), customer = false)
        val smId = Work.servicemanId(this, sm)
        return sm to Work.demand(this, Work.customer(this, name), note, listOf(smId))
    }

    /**
     * Defaults to the current-demands list; pass R.id.rvComplatedDemands to read the closed tab.
     */
    private fun rows(main: Activity, id: Int = R.id.rvActiveDemands) = main.findViewById<RecyclerView>(id)

    /** Logs in (Taleplerim opens by default) and waits for the current demands. */
    private fun myDemands(sm: String, name: String): Activity {
        val main = Work.main(this, sm)
        waitFor(what = "my demands") { texts(rows(main)).contains("$name Yılmaz") }
        // Runs only after the row is visible, so the caller starts clicking on a loaded list.
        settle()
        return main
    }

    private fun openRow(main: Activity) {
        Work.row(this, rows(main)).performClick()
        // The detail counts as open only when its texts include the default note from directed.
        waitFor(what = "the detail") { Work.fragment(main, BillboardDetailFragment::class.java)?.view?.let { texts(it).contains("Mutfak boyası") } == true }
    }

    @Test
    fun listCurrentAndClosedDemandsWithBadge() {
        val (sm, _) = directed("Yeter")
        // A second customer's demand is cancelled through the customer API, so the serviceman has
        // one open demand and one closed one.
        val bearer = Work.customer(this, "Kapalı")
        val smId = Work.servicemanId(this, sm)
        val closed = Work.demand(this, bearer, "Eski iş", listOf(smId))
        post("customer/Demand/Cancel", mapOf("DemandCardId" to closed, "ActionReasonChoiceIds" to listOf("Cr4Ea5Sn6Ob=")), bearer)
        val main = myDemands(sm, "Yeter") as ServicemanMainPageActivity
        assertFalse(texts(rows(main)).contains("Kapalı Yılmaz"))
        // The badge counts only the still-open directed demand.
        assertEquals(1, main.getBadgeValue())
        // Tab index 1 switches the list to closed demands, which are read from a different
        // RecyclerView.
        main.findViewById<TabLayout>(R.id.tabRequests).getTabAt(1)!!.select()
        waitFor(what = "closed demands") { texts(rows(main, R.id.rvComplatedDemands)).contains("Kapalı Yılmaz") }
    }

    @Test
    fun deleteSelectedDemandAfterSnackbar() {
        val (sm, id) = directed("Silinen")
        val main = myDemands(sm, "Silinen")
        val right = main.findViewById<TextView>(R.id.tvRightText)
        // The first tap on the right header text enters selection mode and relabels it "Sil"; the
        // later tap on the same view deletes the selection.
        right.performClick()
        assertEquals("Sil", right.text.toString())
        Work.row(this, rows(main)).performClick()
        assertEquals("1 Talep Seçili", main.findViewById<TextView>(R.id.tvCenteralText).text.toString())
        right.performClick()
        // Waits on the whole window because the snackbar is not part of the list.
        waitFor(what = "the snackbar") { texts(main.window.decorView).contains("1 Talep Silindi") }
        // The row is gone from the screen while the snackbar is still up, before the server drops
        // the demand.
        assertFalse(texts(rows(main)).contains("Silinen Yılmaz"))
        // when the snackbar times out the stand-in removes it for good
        waitFor(what = "the removal") { !asApp("serviceman/Demands", mapOf("PageIndex" to 1, "PageSize" to 20)).toString().contains(id) }
    }

    @Test
    fun acceptDirectedDemandByContactingCustomer() {
        val (sm, id) = directed("Kabul")
        val main = myDemands(sm, "Kabul")
        openRow(main)
        // The test accepts the demand by contacting the customer: it opens the chat and sends a
        // message before checking the status.
        main.findViewById<View>(R.id.actionDone).performClick()
        waitFor(what = "the chat") { Work.fragment(main, ServicemanChatFragment::class.java)?.view != null }
        main.findViewById<EditText>(R.id.etMessage).setText("Merhaba, yarın gelebilirim")
        main.findViewById<View>(R.id.ivSendMessage).performClick()
        waitFor(what = "the message") { texts(main.findViewById(R.id.rvCustomerChat)).contains("Merhaba, yarın gelebilirim") }
        // Searches only the first page of 20 for this demand's entry.
        val mine = asApp("serviceman/Demands", mapOf("PageIndex" to 1, "PageSize" to 20))["Demands"].asJsonArray
            .map { it.asJsonObject }.first { it["DemandCardId"].asString == id }
        assertEquals("U2tto5SMPfg=", mine["DemandCardServicemanStatusId"].asString)
    }

    @Test
    fun rejectDirectedDemandWithReasons() {
        val (sm, id) = directed("Red")
        val main = myDemands(sm, "Red")
        openRow(main)
        main.findViewById<View>(R.id.actionCancel).performClick()
        // Cancelling opens the reasons dialog, which is taken as the most recently shown dialog.
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        val reasons = dialog.findViewById<RecyclerView>(R.id.rvCancel)
        // The reasons load asynchronously; the checks below assume exactly 3 rows.
        waitFor(what = "the reasons") { (reasons.adapter?.itemCount ?: 0) == 3 }
        // Saving with nothing ticked must be refused with a toast.
        dialog.findViewById<View>(R.id.tvSave).performClick()
        assertEquals("Lütfen en az 1 iptal sebebi seçiniz.", ShadowToast.getTextOfLatestToast())
        fun check(i: Int) = Work.row(this, reasons, i).findViewById<CheckBox>(R.id.chkReason).performClick()
        check(2) // "Diğer" asks for a written reason
        dialog.findViewById<View>(R.id.tvSave).performClick()
        assertEquals("Lütfen diğer iptal nedeninizi belirtiniz.", ShadowToast.getTextOfLatestToast())
        // Ticking row 0 as well and writing the other-reason text lets the save go through.
        check(0)
        dialog.findViewById<EditText>(R.id.etOtherReason).setText("Malzeme yok")
        dialog.findViewById<View>(R.id.tvSave).performClick()
        waitFor(what = "the dialog to close") { !dialog.isShowing }
        // After the rejection the detail fragment is closed and the list shows again.
        waitFor(what = "the list") { Work.fragment(main, BillboardDetailFragment::class.java) == null }
        val mine = asApp("serviceman/Demands", mapOf("PageIndex" to 1, "PageSize" to 20))["Demands"].asJsonArray
            .map { it.asJsonObject }.first { it["DemandCardId"].asString == id }
        assertEquals("L2szd8IdI11SlashRep11E=", mine["DemandCardServicemanStatusId"].asString)
    }
}
