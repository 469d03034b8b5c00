/*
 * Robolectric tests of the customer's demand list tabs and of a demand's detail screen, covering
 * how the detail changes with status. Demands are seeded and moved to completed or cancelled
 * through api(); the tests then open the list, tap rows and compare visible texts, view visibility
 * and menu labels. Menus read through menu() or menuClosed() show which actions each status
 * offers, and the cancel test checks the dialog's own validation before the backend query.
 */
package com.obsalin.customer.demand

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.R
import com.obsalin.fragment.customer.demand.CustomerDemandDetail.CustomerDemandDetailFragment
import com.obsalin.fragment.customer.message.customerChat.CustomerChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Jobs of the "Taleplerim" tab and a demand's detail. */
class CustomerDemandListTest : CustomerDemandBase() {

    @Test
    fun seeMyDemandsOpenAndClosed() {
        val c = seedUser(newPhone(), customer = true)
        val (sm, smId) = serviceman()
        // talk() makes the serviceman send a message, which the card shows as "1 Yeni Mesaj".
        talk(sm, demand(c, listOf(smId)))
        openDemands(c)
        assertTrue(texts(row(R.id.rvActiveDemands)).contains("1 Yeni Mesaj"))
        tab(1)
        // With no closed demand, the closed tab shows its empty view instead of the list.
        waitFor { v<View>(R.id.emptyContainer).visibility == View.VISIBLE }
        assertTrue(texts(v(R.id.emptyContainer)).contains("Kapanan talebiniz bulunmamaktadır."))
    }

    @Test
    fun viewOneDemandsDetails() {
        val c = seedUser(newPhone(), customer = true)
        val (_, smId) = serviceman("Ali")
        demand(c, listOf(smId), note = "Salon ve mutfak boyanacak")
        openDemands(c)
        click(row(R.id.rvActiveDemands))
        waitFor { top() is CustomerDemandDetailFragment && v<TextView>(R.id.tvNote).text.isNotEmpty() }
        assertEquals("Salon ve mutfak boyanacak", v<TextView>(R.id.tvNote).text.toString())
        assertTrue(texts(row(R.id.rvServicemanList)).contains("Ali Yılmaz"))
        assertEquals(View.VISIBLE, v<View>(R.id.rlShareDemand).visibility)
    }

    @Test
    fun theDetailShowsAndOffersWhatTheStatusAllows() {
        val c = seedUser(newPhone(), customer = true)
        val (sm, smId) = serviceman("Ali")
        val done = demand(c, listOf(smId), note = "Tamamlanan")
        talk(sm, done)
        // Completion and cancellation go through the API, so only the billboard demand stays open.
        api(c, true, "customer/Demand/Complete", mapOf("DemandCardId" to done, "ServicemanId" to smId))
        val cancelled = demand(c, listOf(smId), note = "İptal edilen")
        api(c, true, "customer/Demand/Cancel", mapOf("DemandCardId" to cancelled, "ActionReasonChoiceIds" to listOf("Cr1Ea2Sn3Oa="), "OtherReasonComment" to ""))
        // a demand shared on the billboard alone, with no serviceman yet
        api(c, true, "customer/Demand/Add", mapOf("ServiceId" to "Ab1Cd2Ef3Gh=", "CityId" to "k3Jd8sQwPzE=", "CountyId" to "Wm1Zq0rT5xA=",
            "Note" to "Panoda", "Servicemans" to emptyList<String>(), "IsHaveBillBoard" to true))
        openDemands(c)
        click(row(R.id.rvActiveDemands))
        waitFor { top() is CustomerDemandDetailFragment && v<TextView>(R.id.tvNote).text.toString() == "Panoda" }
        // With no serviceman, the strip holds only the add tile.
        assertEquals(listOf("Usta Ekle"), texts(row(R.id.rvServicemanList)))
        // An open demand lets the note and photos be edited and hides the status box.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.editNote, R.id.editPhoto, R.id.containerStatus).map { v<View>(it).visibility })
        // The switch shows the IsHaveBillBoard flag that was sent at creation.
        assertTrue(v<com.suke.widget.SwitchButton>(R.id.sbDemand).isChecked)
        click(v(R.id.ivFav))
        assertEquals(listOf("Usta Ekle", "Talebi İptal Et"), menuClosed())
        main.onBackPressed()
        // Checks a closed demand's detail. It reverses the open layout, with the edit icons hidden
        // and the status shown, keeps the serviceman and drops the add tile.
        fun closed(i: Int, note: String) {
            waitFor { top() !is CustomerDemandDetailFragment }
            tab(1)
            click(row(R.id.rvComplatedDemands, i))
            waitFor { top() is CustomerDemandDetailFragment && v<TextView>(R.id.tvNote).text.toString() == note }
            assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.editNote, R.id.editPhoto, R.id.containerStatus).map { v<View>(it).visibility })
            assertTrue(texts(row(R.id.rvServicemanList)).contains("Ali Yılmaz"))
            assertFalse(texts(v(R.id.rvServicemanList)).contains("Usta Ekle"))
        }
        // The test relies on the cancelled demand, created after the completed one, being row 0.
        closed(0, "İptal edilen")
        assertEquals("İptal Edildi", v<TextView>(R.id.tvStatus).text.toString())
        click(v(R.id.ivFav))
        assertEquals(listOf("Tekrar Talep Oluştur", "Talebi Sil"), menuClosed())
        main.onBackPressed()
        closed(1, "Tamamlanan")
        assertEquals("Tamamlandı", v<TextView>(R.id.tvStatus).text.toString())
        assertEquals("Ali Yılmaz", v<TextView>(R.id.tvCompletedServicemanName).text.toString())
        click(v(R.id.ivFav))
        assertEquals(listOf("Tekrar Talep Oluştur", "Aynı Ustadan Hizmet Al", "Ustayı Değerlendir", "Talebi Sil"), menuClosed())
    }

    @Test
    fun chatAboutADemandFromItsDetail() {
        val c = seedUser(newPhone(), customer = true)
        val (_, quiet) = serviceman("Ali")
        val (sm, talking) = serviceman("Veli")
        val id = demand(c, listOf(quiet, talking))
        talk(sm, id)
        openDemands(c)
        click(row(R.id.rvActiveDemands))
        waitFor { top() is CustomerDemandDetailFragment && texts(v(R.id.rvServicemanList)).containsAll(listOf("Ali Yılmaz", "Veli Yılmaz")) }
        // Reads the strip order instead of assuming it, then taps each serviceman by name.
        val names = (0..1).map { row(R.id.rvServicemanList, it).findViewById<TextView>(R.id.tvHorizontalServicemanName).text.toString() }
        click(row(R.id.rvServicemanList, names.indexOf("Ali Yılmaz")))
        // The serviceman who has not answered yields an info dialog, while the one who messaged
        // opens the chat.
        assertTrue(texts(dialog().window!!.decorView).contains("Seçtiğiniz usta talebinizi henüz değerlendirmedi."))
        dialog().dismiss()
        click(row(R.id.rvServicemanList, names.indexOf("Veli Yılmaz")))
        waitFor { top() is CustomerChatFragment }
    }

    @Test
    fun cancelAnOpenDemandWithReasons() {
        val c = seedUser(newPhone(), customer = true)
        val (_, smId) = serviceman()
        val id = demand(c, listOf(smId))
        openDemands(c)
        click(row(R.id.rvActiveDemands).findViewById(R.id.ivMore))
        assertEquals(listOf("Usta Ekle", "Talebi İptal Et"), menu())
        pick("Talebi İptal Et")
        val cancel = dialog()
        // Waits until position 3 is bound, since the reasons load into the list after the dialog
        // opens.
        waitFor { cancel.findViewById<RecyclerView>(R.id.rvCancel).findViewHolderForAdapterPosition(3) != null }
        val reasons = cancel.findViewById<RecyclerView>(R.id.rvCancel)
        // Looks up the checkbox in the bound row at position i; it throws if that row is not
        // bound.
        fun reason(i: Int) = reasons.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<CheckBox>(R.id.chkReason)
        // no reason ticked, then "Diğer" ticked with no text: the dialog's own warnings
        click(cancel.findViewById(R.id.tvSave))
        assertEquals("Lütfen en az 1 iptal sebebi seçiniz.", ShadowToast.getTextOfLatestToast())
        // Position 3 is the "Diğer" reason, which then requires text in etOtherReason.
        click(reason(3))
        click(cancel.findViewById(R.id.tvSave))
        assertEquals("Lütfen diğer iptal nedeninizi belirtiniz.", ShadowToast.getTextOfLatestToast())
        cancel.findViewById<EditText>(R.id.etOtherReason).setText("Taşınıyorum")
        // Ticks a second reason, so the cancel sends more than one reason.
        click(reason(1))
        click(cancel.findViewById(R.id.tvSave))
        waitFor { dialogWith("Talebiniz iptal edilmiştir.") }
        waitFor { v<RecyclerView>(R.id.rvActiveDemands).adapter!!.itemCount == 0 }
        tab(1)
        assertTrue(texts(row(R.id.rvComplatedDemands)).contains("İptal Edildi"))
        // Queries the cancelled status id, one of the two closed ids.
        val held = api(c, true, "customer/Demands", mapOf("StatusId" to listOf("L2szd8IdI11SlashRep11E="), "PageIndex" to 1, "PageSize" to 20))
        assertEquals(id, held.getAsJsonArray("DemandCards")[0].asJsonObject["Id"].asString)
    }
}
