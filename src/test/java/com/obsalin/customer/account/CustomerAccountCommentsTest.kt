/*
 * Checks that a comment a customer wrote after completing a demand is listed on the profile's
 * comments page, with the serviceman's name and the comment's text.
 */
package com.obsalin.customer.account

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppTest
import com.obsalin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CustomerAccountCommentsTest : AppTest() {
    @Test
    fun myCommentsAreListedPerServiceman() {
        val chat = Chat(this)
        // Completion and the comment go through the customer's API session before any screen
        // opens.
        call(chat.c, "customer/Demand/Complete", mapOf("DemandCardId" to chat.demandId, "ServicemanId" to chat.servicemanId))
        call(chat.c, "customer/Demand/Comment/Add", mapOf("DemandCardId" to chat.demandId, "RatingScore" to 5, "Comment" to "Temiz ve hızlı çalıştı"))
        val main = openTab(chat.customer, R.id.action_customer_profile)
        // The profile has loaded once its right toolbar text is visible.
        waitFor(what = "the profile") { main.findViewById<View>(R.id.tvRightText)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.flComment).performClick()
        // A lambda, since the list view exists only after the comments page opens.
        val list = { main.findViewById<RecyclerView>(R.id.rvCustomerComments) }
        waitFor(what = "my comments") { list()?.findViewHolderForAdapterPosition(0) != null }
        waitFor { true }
        val shown = texts(list())
        assertTrue(shown.toString(), shown.containsAll(listOf("Mehmet Yılmaz", "Temiz ve hızlı çalıştı")))
        assertEquals("Yorumlarım", main.text(R.id.tvCenteralText))
    }
}
