package com.obsalin.serviceman.profile

import android.content.Intent
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppTest
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import org.robolectric.Shadows.shadowOf

/** What the serviceman profile tests share: a logged-in serviceman on his profile, the picker's part. */
abstract class ServicemanProfileScreens : AppTest() {
    lateinit var main: ServicemanMainPageActivity
    lateinit var phone: String

    /** The session token the app holds, for reading back what the stand-in now has. */
    val token get() = AppcentApplication.clientPreferences.accessToken

    /** A 1x1 PNG, as a picked photo's upload would carry it. */
    val photo = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    /** Logs a new serviceman in and opens his profile; [seed] puts data on the stand-in before it opens. */
    fun openProfile(seed: () -> Unit = {}): Fragment {
        phone = seedUser(newPhone(), customer = false)
        main = login(phone, customer = false) as ServicemanMainPageActivity
        val end = System.currentTimeMillis() + 1500
        waitFor { System.currentTimeMillis() > end } // the requests tab it opens on has its answer
        seed()
        main.findViewById<BottomNavigationView>(R.id.bnServiceman).selectedItemId = R.id.action_serviceman_profile
        waitFor(what = "the profile") { main.findViewById<android.widget.TextView>(R.id.tvNameSurname)?.text?.isNotBlank() == true }
        settle() // its fetch has answered: a screen opened over it before would leave the answer no view
        return current()
    }

    /** The fragment shown in the main page's container. */
    fun current(): Fragment = main.supportFragmentManager.findFragmentById(R.id.mainPage_fragment_container)!!

    /** The view [id] of the screen shown (a screen added on top leaves the one below in the tree). */
    fun <T : View> view(id: Int): T = current().view?.findViewById<T>(id) ?: main.findViewById(id)

    /** Clicks [id] on the screen shown and lets the app answer. */
    fun click(id: Int) { view<View>(id).performClick(); waitFor(2) { true } }

    /** The item view at [position] of the list [id] on the screen shown. */
    fun row(id: Int, position: Int): View {
        val list = view<androidx.recyclerview.widget.RecyclerView>(id)
        list.scrollToPosition(position)
        waitFor(what = "row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A finger tap (down, up) on [view], as a switch sees it. */
    fun tap(view: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        waitFor(1) { true }
    }

    /** The camera's part: answers the last started capture with a photo. */
    fun takePhoto() {
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
    }

    /** Posts to the stand-in as the logged-in serviceman. */
    fun smPost(path: String, body: Map<String, Any?> = emptyMap()) =
        post(path, mapOf("AccessToken" to token) + body, AppcentApplication.clientPreferences.nextToken)

    /** [n] customers' demands that this serviceman completed, each rated with a comment. */
    fun seedComments(n: Int) {
        val smId = smPost("serviceman/Get")["MemberId"].asString
        val customer = post("customer/Signin", mapOf("PhoneNumber" to seedUser(newPhone(), customer = true), "Password" to PASSWORD))
        val ct = mapOf("AccessToken" to customer["Token"].asString)
        val bearer = customer["NextToken"].asString
        repeat(n) { i ->
            val id = post("customer/Demand/Add", ct + mapOf("ServiceId" to "Ab1Cd2Ef3Gh=", "CityId" to "k3Jd8sQwPzE=",
                "CountyId" to "Wm1Zq0rT5xA=", "Servicemans" to listOf(smId), "Note" to "Boya"), bearer)["DemandCardId"].asString
            smPost("serviceman/Messages/Send", mapOf("DemandCardId" to id, "Message" to "Merhaba"))
            post("customer/Demand/Complete", ct + mapOf("DemandCardId" to id, "ServicemanId" to smId), bearer)
            post("customer/Demand/Comment/Add", ct + mapOf("DemandCardId" to id, "RatingScore" to 4, "Comment" to "Yorum $i"), bearer)
        }
    }

    /** The profile the stand-in now holds for the logged-in serviceman. */
    fun profile() = smPost("serviceman/Get", mapOf("IncludeCertificates" to true, "IncludeReferenceJobs" to true))
}

/** Clicks [id] in the dialog shown last and lets the app answer. */
fun AppTest.dialogClick(id: Int) {
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    waitFor(2) { true }
}

/** The visible texts of the dialog shown last. */
fun AppTest.dialogTexts(): List<String> = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)
