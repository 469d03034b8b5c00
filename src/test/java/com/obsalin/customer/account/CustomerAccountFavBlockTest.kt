/*
 * Tests of the customer's favourite and blocked servicemen lists. Servicemen are seeded and signed
 * in for their ids; openProfile takes a block that adds them through the customer API before the
 * profile opens. Rows are matched by the name in tvNameSurname, and each change is checked on
 * screen and by reading the list back from the server.
 */
package com.obsalin.customer.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppTest
import com.obsalin.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CustomerAccountFavBlockTest : AppTest() {
    /**
     * Seeds a serviceman with the given first name and returns the id that signin yields.
     */
    private fun servicemanId(name: String) = signin(seedUser(newPhone(), customer = false, firstName = name), false).id

    private fun rows(main: FragmentActivity) = main.findViewById<RecyclerView>(R.id.rvFavBlockServiceman)
    /**
     * first throws when no laid-out row carries the name, so the row has to be on screen.
     */
    private fun row(main: FragmentActivity, name: String) = (0 until rows(main).childCount).map { rows(main).getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvNameSurname).text.toString() == name }
    /**
     * Names of the laid-out rows in order; rows without the name view are skipped.
     */
    private fun names(main: FragmentActivity) = (0 until rows(main).childCount).mapNotNull { rows(main).getChildAt(it).findViewById<TextView>(R.id.tvNameSurname)?.text?.toString() }

    /** Opens the list behind [entry], enters edit mode, selects the row of [name] and taps the remove bar. */
    private fun removeIn(main: FragmentActivity, entry: Int, count: Int, name: String) {
        main.findViewById<View>(entry).performClick()
        // count is the number of rows expected before editing starts.
        waitFor(what = "the list") { rows(main)?.childCount == count }
        main.findViewById<View>(R.id.tvRightText).performClick()
        // In edit mode the right toolbar text turns into the cancel label.
        assertEquals("Vazgeç", main.text(R.id.tvRightText))
        waitFor { true }
        row(main, name).findViewById<View>(R.id.llView).performClick()
        // A selected row makes the remove label fully opaque.
        assertEquals(1f, main.findViewById<View>(R.id.tvRemoveFavBlock).alpha)
        main.findViewById<View>(R.id.llRemoveFavBlock).performClick()
    }

    @Test
    fun manageFavouritesFilterAndRemove() {
        val mehmet = servicemanId("Mehmet"); val hasan = servicemanId("Hasan")
        // Both servicemen are added as favourites before the profile opens.
        val main = openProfile { t -> listOf(mehmet, hasan).forEach { call(t, "customer/Serviceman/Favourites/Add", mapOf("ServicemanId" to it)) } }
        main.findViewById<View>(R.id.flFavServiceman).performClick()
        waitFor(what = "the favourites") { rows(main)?.childCount == 2 }
        assertEquals("Favori Ustalarım", main.text(R.id.tvCenteralText))
        main.findViewById<EditText>(R.id.etToolbarSearch).setText("has")
        // The search filters by name, matching "has" regardless of case, so one row stays.
        waitFor(what = "the filter") { names(main) == listOf("Hasan Yılmaz") }
        main.findViewById<EditText>(R.id.etToolbarSearch).setText("")
        // The filter is cleared and the list popped, so removeIn opens it again from the profile.
        main.supportFragmentManager.popBackStack(); waitFor { true }
        removeIn(main, R.id.flFavServiceman, 2, "Hasan Yılmaz")
        // Removing asks for confirmation in a dialog with this title first.
        assertEquals("Favori listenizi değiştirmek üzeresiniz", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle)!!.text)
        clickInDialog(R.id.tvDone)
        waitFor(what = "the row to go") { names(main) == listOf("Mehmet Yılmaz") }
        // On the server only the other favourite remains.
        waitFor(what = "the delete") { favourites() == listOf(mehmet) }
    }

    @Test
    fun manageBlockedServicemenUnblock() {
        val mehmet = servicemanId("Mehmet"); val hasan = servicemanId("Hasan")
        // Blocks are added with an empty reason list.
        val main = openProfile { t -> listOf(mehmet, hasan).forEach { call(t, "customer/Serviceman/Blocks/Add", mapOf("ServicemanId" to it, "ActionReasonChoiceIds" to listOf<String>())) } }
        main.findViewById<View>(R.id.flBlockServiceman).performClick()
        waitFor(what = "the list") { rows(main)?.childCount == 2 }
        assertEquals("Engellenen Ustalar", main.text(R.id.tvCenteralText))
        // a row's own remove button, answered VAZGEÇ, then another's answered EVET
        rowRemove(main, "Hasan Yılmaz"); clickInDialog(R.id.tvCancel)
        rowRemove(main, "Mehmet Yılmaz"); clickInDialog(R.id.tvDone)
        // After the EVET answer, a dialog confirms the update.
        waitFor(what = "the confirmation") { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle)?.text == "Engellenen usta listeniz güncellendi" }
        // Only the row answered EVET was unblocked; the cancelled one stays blocked on the server.
        assertEquals(listOf(hasan), asApp("customer/Serviceman/Blocks")["Servicemans"].asJsonArray.map { it.asJsonObject["Id"].asString })
    }

    /** Opens the row of [name] with a long press and taps its remove button. */
    private fun rowRemove(main: FragmentActivity, name: String) {
        val row = row(main, name)
        // A long press reveals the row's own remove button.
        row.findViewById<View>(R.id.llView).performLongClick()
        row.findViewById<View>(R.id.rlRemoveBlock).performClick()
    }

    /**
     * Ids of the customer's favourites, in the server's order.
     */
    private fun favourites() = asApp("customer/Serviceman/Favourites")["Servicemans"].asJsonArray
        .map { it.asJsonObject["Id"].asString }
}
