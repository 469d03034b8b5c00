package com.obsalin.customer.demand

import android.app.Dialog
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.obsalin.AppTest
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.customer.demand.DemandListFragment.DemandListFragment
import org.robolectric.shadows.ShadowDialog

/**
 * Steps shared by the demand-management tests: putting demands on the backend stand-in as the
 * customer's and the serviceman's apps would, and driving the "Taleplerim" tab like a user.
 */
abstract class CustomerDemandBase : AppTest() {
    lateinit var main: CustomerMainPageActivity

    /** Signs in on the stand-in and posts [body] with that session (this replaces the app's tokens). */
    fun api(phone: String, customer: Boolean, path: String, body: Map<String, Any?> = emptyMap()): JsonObject {
        val s = post(if (customer) "customer/Signin" else "Serviceman/SigninV2", mapOf("PhoneNumber" to phone, "Password" to PASSWORD))
        return post(path, body + ("AccessToken" to s["Token"].asString), s["NextToken"].asString)
    }

    /** A serviceman member on the stand-in: his phone and id. */
    fun serviceman(name: String = "Mehmet"): Pair<String, String> {
        val p = seedUser(newPhone(), customer = false, firstName = name)
        return p to post("Serviceman/SigninV2", mapOf("PhoneNumber" to p, "Password" to PASSWORD))["UserId"].asString
    }

    /** A demand sent to [servicemen] as the create-demand wizard sends it; returns its id. */
    fun demand(customer: String, servicemen: List<String>, note: String = "Mutfak boyanacak"): String =
        api(customer, true, "customer/Demand/Add", mapOf("ServiceId" to "Ab1Cd2Ef3Gh=", "CityId" to "k3Jd8sQwPzE=",
            "CountyId" to "Wm1Zq0rT5xA=", "Note" to note, "Servicemans" to servicemen, "IsHaveBillBoard" to false))["DemandCardId"].asString

    /** The serviceman answers the demand, which puts the two in talks. */
    fun talk(sm: String, demandId: String) =
        api(sm, false, "serviceman/Messages/Send", mapOf("DemandCardId" to demandId, "Message" to "Yarın gelebilirim."))

    fun detail(customer: String, demandId: String): JsonObject =
        api(customer, true, "customer/Demand/Detail", mapOf("DemandCardId" to demandId)).getAsJsonObject("DemandCardDetail")

    /** Logs the customer in, starts the app and opens the "Taleplerim" tab. */
    fun openDemands(customer: String): DemandListFragment {
        login(customer, customer = true)
        main = launch() as CustomerMainPageActivity
        settle() // the main page has loaded, as the user sees it
        main.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = R.id.action_customer_demand
        waitFor(what = "the demand list") { top() is DemandListFragment }
        settle()
        return top() as DemandListFragment
    }

    /** The fragment on top of the main page's container. */
    fun top(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.mainPage_fragment_container)

    fun <T : View> v(id: Int): T = top()!!.requireView().findViewById(id)

    fun tab(i: Int) = v<TabLayout>(R.id.tabRequests).getTabAt(i)!!.select()

    /** The row at [pos] of the recycler [id] on the top fragment, once it is laid out. */
    fun row(id: Int, pos: Int = 0): View {
        waitFor(what = "row $pos") { v<RecyclerView>(id).findViewHolderForAdapterPosition(pos) != null }
        return v<RecyclerView>(id).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The titles of the popup menu showing now. */
    fun menu(): List<String> = popupList().let { l -> (0 until l.adapter.count).map { (l.adapter.getItem(it) as MenuItem).title.toString() } }

    /** The titles of the popup menu showing now, which is then closed with Back. */
    fun menuClosed(): List<String> = menu().also {
        val root = popupList().rootView
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a -> root.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK)) }
        shadowIdle()
    }

    /** Taps the popup menu item titled [title]. */
    fun pick(title: String) {
        val l = popupList()
        val i = menu().indexOf(title).also { if (it < 0) throw AssertionError("no menu item $title in ${menu()}") }
        l.performItemClick(l.adapter.getView(i, null, l), i, l.adapter.getItemId(i))
        shadowIdle()
    }

    private fun popupList(): ListView {
        shadowIdle()
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val roots = wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg.getMethod("getInstance").invoke(null)) as List<View>
        return roots.reversed().firstNotNullOfOrNull { find(it) } ?: throw AssertionError("no popup menu is showing")
    }

    private fun find(v: View): ListView? = when (v) {
        is ListView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }

    fun shadowIdle() = waitFor(1) { true }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

    /** True while a dialog showing the text [t] is open. */
    fun dialogWith(t: String) = ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(t) }

    /** True once the latest dialog shows and holds the view [id]. */
    fun dialogShows(id: Int) = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true

    fun click(view: View) { view.performClick(); shadowIdle() }
}
