/*
 * Tests the customer's Mesajlarım tab and holds helpers that other customer tests share. signin
 * and call reach the backend directly as a given user through a Session. Chat builds a
 * conversation in property order before the app starts: a customer, a serviceman, a demand from
 * the first to the second, and the serviceman's first message on it. openTab logs the customer in,
 * launches the app and selects a bottom tab, and text reads a TextView by id. The tests cover the
 * list, deleting with undo and the periodic refresh.
 */
package com.obsalin.customer.account

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppTest
import com.obsalin.R
import com.obsalin.fragment.customer.message.CustomerMessageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A signed-in user on the stand-in: the access token, the bearer and the user's id. */
class Session(val token: String, val bearer: String, val id: String)

/** Signs [phone] in on the stand-in, as the app's login does. */
fun AppTest.signin(phone: String, customer: Boolean) = post(if (customer) "customer/Signin" else "Serviceman/SigninV2",
    mapOf("PhoneNumber" to phone, "Password" to AppTest.PASSWORD)).let { Session(it["Token"].asString, it["NextToken"].asString, it["UserId"].asString) }

/** Posts [body] to the stand-in as [s]. */
fun AppTest.call(s: Session, path: String, body: Map<String, Any?> = emptyMap()) = post(path, body + ("AccessToken" to s.token), s.bearer)

/** Seeds a customer with a demand sent to one serviceman, who has written in its chat. */
class Chat(test: AppTest, message: String = "Merhaba, yarın gelebilirim.", servicemanPhone: String = AppTest.newPhone()) {
    // seedUser returns the phone number that signin uses next; property initializers run top to
    // bottom, so both sessions exist before the demand names the serviceman by id.
    val customer = test.seedUser(AppTest.newPhone(), customer = true)
    val serviceman = test.seedUser(servicemanPhone, customer = false, firstName = "Mehmet")
    val c = test.signin(customer, true)
    val s = test.signin(serviceman, false)
    val servicemanId = s.id
    val demandId: String = test.call(c, "customer/Demand/Add", mapOf("ServiceId" to "Ab1Cd2Ef3Gh=", "CityId" to "k3Jd8sQwPzE=",
        "CountyId" to "Wm1Zq0rT5xA=", "Note" to "Salon boyanacak", "Servicemans" to listOf(servicemanId)))["DemandCardId"].asString
    // Sent on the demand's DemandCardId, so it has to follow the demand; the MessageId it returns
    // is what detail reads the conversation by.
    val messageId: String = test.call(s, "serviceman/Messages/Send", mapOf("DemandCardId" to demandId,
        "MessageTypeId" to "lnH1Ud6xztg=", "Message" to message))["MessageId"].asString

    /** What the customer's conversation holds now, as the chat reads it. */
    fun detail(test: AppTest) = test.asApp("customer/Messages/Detail/Get", mapOf("MessageId" to messageId))
}

/** Logs the customer in, starts the app and selects the bottom tab [tab]. */
fun AppTest.openTab(phone: String, tab: Int): FragmentActivity {
    login(phone, customer = true)
    val main = launch() as FragmentActivity
    // Setting selectedItemId runs the navigation's selection handling, as a tap on that tab would.
    main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = tab
    waitFor { true }
    return main
}

/**
 * A missing view ends in a NullPointerException rather than an empty string.
 */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

class CustomerAccountMessagesTest : AppTest() {
    // Looked up again on every call rather than held in a field.
    private fun rows(main: Activity) = main.findViewById<RecyclerView>(R.id.rvCustomerMessages)

    @Test
    fun conversationsListShowsTheServicemanAndLastMessage() {
        val chat = Chat(this)
        val main = openTab(chat.customer, R.id.action_customer_message)
        waitFor(what = "the conversations") { rows(main).adapter?.itemCount == 1 }
        val row = texts(rows(main))
        // containsAll leaves the order of the row's texts open; the row itself is the failure
        // message.
        assertTrue(row.toString(), row.containsAll(listOf("Mehmet Yılmaz", "Merhaba, yarın gelebilirim.")))
        assertEquals("Mesajlarım", main.text(R.id.tvCenteralText))
    }

    @Test
    fun deleteConversationsWithUndoThenForGood() {
        val chat = Chat(this)
        val main = openTab(chat.customer, R.id.action_customer_message)
        waitFor(what = "the conversation") { rows(main).findViewHolderForAdapterPosition(0) != null }
        // The right toolbar text first enters selection mode and then reads Sil; tapping the row
        // selects it, and a second tap on Sil removes it from the list.
        fun selectAndDelete() {
            main.findViewById<View>(R.id.tvRightText).performClick()
            assertEquals("Sil", main.text(R.id.tvRightText))
            waitFor { rows(main).findViewHolderForAdapterPosition(0) != null }
            rows(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals("1 sohbet seçili", main.text(R.id.tvCenteralText))
            main.findViewById<View>(R.id.tvRightText).performClick()
            waitFor { rows(main).adapter!!.itemCount == 0 }
            // The snackbar's title is found from btnAction's parent because the toolbar title uses
            // the same id tvCenteralText, so an activity-wide lookup would read the toolbar.
            assertEquals("1 Mesaj silindi", (main.findViewById<View>(R.id.btnAction).parent as View).findViewById<TextView>(R.id.tvCenteralText).text)
        }
        selectAndDelete()
        // Undo brings the row back, and once the snackbar has closed the server still holds the
        // one conversation, so nothing was deleted there while undo was still possible.
        main.findViewById<View>(R.id.btnAction).performClick()
        waitFor(what = "the undo to restore the row") { rows(main).adapter!!.itemCount == 1 }
        waitFor(what = "the snackbar to close") { main.findViewById<View>(R.id.btnAction) == null }
        assertEquals(1, held())
        selectAndDelete()
        // Without undo, the delete reaches the server, which then holds no conversations, and the
        // empty view shows.
        waitFor(what = "the delete to reach the server") { held() == 0 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyContainer).visibility)
    }

    @Test
    fun conversationsRefreshEveryTenSecondsAndStopWhenTheTabIsLeft() {
        val chat = Chat(this)
        val main = openTab(chat.customer, R.id.action_customer_message)
        waitFor(what = "the conversations") { rows(main).adapter?.itemCount == 1 }
        // a second serviceman writes: the list shows it on its own within 10 s
        val other = seedUser(newPhone(), customer = false, firstName = "Hasan")
        val hasan = signin(other, false)
        // The customer's own session updates the demand to add the second serviceman, and his
        // message on it starts a second conversation.
        asApp("customer/Demand/Update", mapOf("DemandCardId" to chat.demandId, "Servicemans" to listOf(hasan.id)))
        call(hasan, "serviceman/Messages/Send", mapOf("DemandCardId" to chat.demandId, "MessageTypeId" to "lnH1Ud6xztg=", "Message" to "Ben de bakabilirim"))
        // Nothing in the test reloads the list, so the second row can only come from the periodic
        // refresh, allowed up to 15 to arrive.
        waitFor(15, "the refresh") { rows(main).adapter?.itemCount == 2 }
        // leaving the tab: the pending refresh must not touch the gone view
        main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = R.id.action_customer_profile
        var ticks = 0
        // The condition first holds on its 121st evaluation, so waitFor goes through 120 checks.
        // That gives a refresh scheduled before the tab switch time to fire after the fragment is
        // gone.
        waitFor(15, "the old refresh to pass") { ++ticks > 120 }
        assertTrue(main.supportFragmentManager.fragments.none { it is CustomerMessageFragment })
    }

    // Counts the customer's conversations on the server, with a page size large enough to take all
    // of them here.
    private fun held() = asApp("customer/Messages", mapOf("PageIndex" to 1, "PageSize" to 1000))["Messages"].asJsonArray.size()
}
