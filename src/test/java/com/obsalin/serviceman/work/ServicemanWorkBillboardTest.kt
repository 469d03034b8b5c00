package com.obsalin.serviceman.work

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppTest
import com.obsalin.AppcentApplication
import com.obsalin.R
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer.BillboardDetailContainerFragment
import com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer.BillboardDetailFragment.BillboardDetailFragment
import com.obsalin.fragment.serviceman.demand.ServicemanChatFragment.ServicemanChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the serviceman work tests: seeding a customer's demands and opening the tabs. */
object Work {
    const val CITY = "k3Jd8sQwPzE="
    const val COUNTY = "Wm1Zq0rT5xA="
    const val SERVICE = "Ab1Cd2Ef3Gh="

    /** A new customer named [name] and a bearer for their calls. */
    fun customer(t: AppTest, name: String): String {
        val phone = t.seedUser(AppTest.newPhone(), customer = true, firstName = name)
        return t.post("customer/Signin", mapOf("PhoneNumber" to phone, "Password" to AppTest.PASSWORD))["NextToken"].asString
    }

    /** The user id of a serviceman (asked before the app logs in, since signing in renews tokens). */
    fun servicemanId(t: AppTest, phone: String): String =
        t.post("Serviceman/SigninV2", mapOf("PhoneNumber" to phone, "Password" to AppTest.PASSWORD))["UserId"].asString

    /** Posts a demand as the customer's app does: on the billboard, or sent to [servicemen]. */
    fun demand(t: AppTest, bearer: String, note: String, servicemen: List<String> = emptyList(), service: String = SERVICE): String =
        t.post("customer/Demand/Add", mapOf("ServiceId" to service, "CityId" to CITY, "CountyId" to COUNTY, "Note" to note,
            "IsHaveBillBoard" to servicemen.isEmpty(), "Servicemans" to servicemen), bearer)["DemandCardId"].asString

    /** Logs the serviceman in and waits for the main page to cache the profile. */
    fun main(t: AppTest, phone: String): Activity {
        val main = t.login(phone, customer = false)
        t.waitFor(what = "the profile") { AppcentApplication.clientPreferences.servicemanProfileData != null }
        // Taleplerim, the first tab, shows its first load (a list or its empty text)
        t.waitFor(what = "Taleplerim") { main.findViewById<View>(R.id.emptyContainer)?.visibility == View.VISIBLE ||
            (main.findViewById<RecyclerView>(R.id.rvActiveDemands)?.adapter?.itemCount ?: 0) > 0 }
        t.settle()
        return main
    }

    /** The row at [position] of [list], once laid out. */
    fun row(t: AppTest, list: RecyclerView, position: Int = 0): View {
        t.waitFor(what = "row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A PNG the picker or camera hands over, as Base64. */
    const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    /** The fragment of [cls] in the main page's container (or under [parent]). */
    fun <T> fragment(main: Activity, cls: Class<T>): T? =
        (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance(cls).lastOrNull()

    /** Selects a bottom navigation tab as a tap does. */
    fun tab(t: AppTest, main: Activity, item: Int) {
        main.findViewById<BottomNavigationView>(R.id.bnServiceman).selectedItemId = item
        t.waitFor { true }
    }
}

class ServicemanWorkBillboardTest : AppTest() {

    private fun cards(main: Activity) = main.findViewById<RecyclerView>(R.id.rvCustomer)

    @Test
    fun browseBillboardLoadsNextPageOnScroll() {
        val sm = seedUser(newPhone(), customer = false)
        val bearer = Work.customer(this, "Pano")
        repeat(21) { Work.demand(this, bearer, "İş $it") }
        val main = Work.main(this, sm)
        Work.tab(this, main, R.id.action_serviceman_billboard)
        val list = cards(main)
        waitFor(what = "the first page") { (list.adapter?.itemCount ?: 0) >= 20 }
        assertTrue(texts(list).contains("Pano Yılmaz"))
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor(what = "the next page") { list.adapter!!.itemCount >= 21 }
    }

    @Test
    fun sortBillboardByMostOffersReloadsInThatOrder() {
        // a service of its own (Alçıpan), so that other tests' demands don't mix in
        val sm = seedUser(newPhone(), customer = false, serviceIds = listOf("Ij4Kl5Mn6Op="))
        val older = Work.demand(this, Work.customer(this, "Eski"), "Eski iş", service = "Ij4Kl5Mn6Op=")
        Work.demand(this, Work.customer(this, "Yeni"), "Yeni iş", service = "Ij4Kl5Mn6Op=")
        // another serviceman makes an offer on the older demand
        val other = seedUser(newPhone(), customer = false)
        val token = post("Serviceman/SigninV2", mapOf("PhoneNumber" to other, "Password" to PASSWORD))["NextToken"].asString
        post("serviceman/Messages/Send", mapOf("DemandCardId" to older, "IsBillBoardInformationMessage" to true, "Message" to "Teklif"), token)
        val main = Work.main(this, sm)
        Work.tab(this, main, R.id.action_serviceman_billboard)
        val list = cards(main)
        waitFor(what = "the cards") { texts(list).contains("Eski Yılmaz") }
        assertTrue(texts(list).indexOf("Yeni Yılmaz") < texts(list).indexOf("Eski Yılmaz"))
        main.findViewById<View>(R.id.viewFilter).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView.getChildAt(2), 2, 2)
        waitFor(what = "the sorted cards") { texts(list).indexOf("Eski Yılmaz") in 0 until texts(list).indexOf("Yeni Yılmaz").let { if (it < 0) 99 else it } }
        assertTrue(!dialog.isShowing)
        // "En az teklif verilen ilanlar" puts the demand without offers first again
        main.findViewById<View>(R.id.viewFilter).performClick()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        again.listView.performItemClick(again.listView.getChildAt(1), 1, 1)
        waitFor(what = "the cards with fewest offers first") { texts(list).indexOf("Yeni Yılmaz") in 0 until texts(list).indexOf("Eski Yılmaz").let { if (it < 0) 99 else it } }
    }

    @Test
    fun readBillboardDemandSwipeAndContactCustomer() {
        val sm = seedUser(newPhone(), customer = false)
        val bearer = Work.customer(this, "Okur")
        Work.demand(this, bearer, "Komşu iş")
        val photo = post("customer/Demand/Photo/Add", mapOf("Photo" to Work.PNG), bearer)["PhotoId"].asString
        val id = post("customer/Demand/Add", mapOf("ServiceId" to Work.SERVICE, "CityId" to Work.CITY, "CountyId" to Work.COUNTY,
            "Note" to "Salon boyanacak", "IsHaveBillBoard" to true, "Photos" to listOf(photo)), bearer)["DemandCardId"].asString
        val main = Work.main(this, sm)
        Work.tab(this, main, R.id.action_serviceman_billboard)
        val list = cards(main)
        waitFor(what = "the cards") { texts(list).contains("Salon boyanacak") || texts(list).contains("Okur Yılmaz") }
        // back before the detail has loaded (the stand-in held up, as on a slow line): the billboard still shows
        synchronized(BackendServer) {
            Work.row(this, list).performClick()
            waitFor(what = "the detail") { Work.fragment(main, BillboardDetailFragment::class.java)?.view != null }
            main.onBackPressed()
        }
        settle()
        assertTrue(texts(list).contains("Okur Yılmaz"))
        Work.row(this, list).performClick()
        waitFor(what = "the detail") { Work.fragment(main, BillboardDetailContainerFragment::class.java)?.view != null }
        val pager = main.findViewById<ViewPager>(R.id.vpBillboardDetail)
        waitFor(what = "the demand's page") { texts(pager).contains("Salon boyanacak") }
        assertTrue(texts(pager).containsAll(listOf("Tadilat", "Boya Badana", "Okur Yılmaz", "İletişime Geç / Teklif Ver")))
        // swiping shows the neighbouring demand
        pager.currentItem = 1
        waitFor(what = "the neighbour") { texts(pager).contains("Komşu iş") }
        pager.currentItem = 0
        // the demand's photo opens full screen
        val page = (main as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<BillboardDetailFragment>().first { it.arguments!!.getString("DEMANDID") == id }
        page.requireView().findViewById<ViewPager>(R.id.vpPhotos).getChildAt(0).performClick()
        waitFor(what = "the photo viewer") { page.parentFragmentManager.findFragmentByTag("IMAGEVIEWER") != null }
        (page.parentFragmentManager.findFragmentByTag("IMAGEVIEWER") as DialogFragment).dismiss()
        // the card is marked read on the stand-in
        val read = asApp("serviceman/BillBoard", mapOf("MainCategoryId" to "Hs8dK2mQpW0=", "SortParameter" to 1, "PageIndex" to 1, "PageSize" to 20))
        val card = read["ServiceGroups"].asJsonArray[0].asJsonObject["ServiceGroups"].asJsonArray[0].asJsonObject["DemandCards"].asJsonArray
            .map { it.asJsonObject }.first { it["Id"].asString == id }
        assertTrue(card["IsRead"].asBoolean)
        // contacting the customer opens the chat; the first message is the billboard offer
        page.requireView().findViewById<View>(R.id.actionDone).performClick()
        waitFor(what = "the chat") { Work.fragment(main, ServicemanChatFragment::class.java)?.view != null }
        main.findViewById<android.widget.EditText>(R.id.etMessage).setText("Teklifim 2000 TL")
        main.findViewById<View>(R.id.ivSendMessage).performClick()
        waitFor(what = "the offer") { texts(main.findViewById(R.id.rvCustomerChat)).contains("Teklifim 2000 TL") }
        val offers = post("customer/Messages", mapOf("PageIndex" to 1, "PageSize" to 20), bearer)["Messages"].asJsonArray.map { it.asJsonObject }
        assertEquals("Teklifim 2000 TL", offers.single { it["DemandCardId"].asString == id }["LastMessage"].asString)
    }
}
