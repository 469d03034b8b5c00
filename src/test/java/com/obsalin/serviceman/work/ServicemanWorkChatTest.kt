/*
 * Tests the serviceman's chat screen end to end. It covers text, quick replies and links, gallery
 * photos, location sharing with and without a fix or location services, the product-share option,
 * the demand info sheet, completion requests, reference photos on a completed demand, and copying
 * or opening messages. talk seeds each conversation on the backend before the app logs in, and
 * openChat then logs in and opens it from the requests tab as the user does. The screen is checked
 * through the texts of rvCustomerChat, and the backend through msgs, which reads the conversation
 * with the customer's bearer. Sheet options are found by their visible text through attachment.
 */
package com.obsalin.serviceman.work

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.obsalin.AppTest
import com.obsalin.DeviceGeocoder
import com.obsalin.R
import com.obsalin.dialog.GPSRequestDialog.GPSRequestDialog
import com.obsalin.fragment.serviceman.demand.ServicemanChatFragment.ReferenceBottomSheetFragment
import com.obsalin.fragment.serviceman.demand.ServicemanChatFragment.ServicemanChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import android.location.Address
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64
import java.util.concurrent.TimeUnit

class ServicemanWorkChatTest : AppTest() {

    /**
     * sm is the serviceman's phone, customer the customer's bearer, and messageId the conversation
     * id that customer-side calls address.
     */
    private class Talk(val sm: String, val demand: String, val customer: String, val messageId: String)

    /** A demand sent to a new serviceman, who answered; the customer then wrote back. */
    private fun talk(name: String): Talk {
        /**
         * The steps depend on each other. The serviceman's id is needed to send him the demand,
         * his reply gives the messageId, and the customer's answer leaves the chat an unread
         * message that openChat waits for.
         */
        val sm = seedUser(newPhone(), customer = false)
        val smId = Work.servicemanId(this, sm)
        val customer = Work.customer(this, name)
        val demand = Work.demand(this, customer, "Banyo tadilatı", listOf(smId))
        val smToken = post("Serviceman/SigninV2", mapOf("PhoneNumber" to sm, "Password" to PASSWORD))["NextToken"].asString
        val messageId = post("serviceman/Messages/Send", mapOf("DemandCardId" to demand, "Message" to "Merhaba"), smToken)["MessageId"].asString
        post("customer/Messages/Send", mapOf("MessageId" to messageId, "Message" to "Ne zaman gelirsiniz?"), customer)
        return Talk(sm, demand, customer, messageId)
    }

    /** Logs in and opens the conversation from Taleplerim, as the serviceman does. */
    private fun openChat(t: Talk, name: String, closed: Boolean = false): Activity {
        val main = Work.main(this, t.sm)
        // With closed set, the second tab of tabRequests is selected and rvComplatedDemands is
        // searched instead of rvActiveDemands.
        if (closed) main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabRequests).getTabAt(1)!!.select()
        val rows = main.findViewById<RecyclerView>(if (closed) R.id.rvComplatedDemands else R.id.rvActiveDemands)
        waitFor(what = "my demands") { texts(rows).contains("$name Yılmaz") }
        settle()
        Work.row(this, rows).performClick()
        // Needs both the chat's view and the customer's last message in the list, so the first
        // load is drawn before any test acts.
        waitFor(what = "the conversation") { Work.fragment(main, ServicemanChatFragment::class.java)?.view?.let { texts(chat(main)).contains("Ne zaman gelirsiniz?") } == true }
        return main
    }

    private fun chat(main: Activity) = main.findViewById<RecyclerView>(R.id.rvCustomerChat)

    private fun rowWith(main: Activity, text: String): View {
        val list = chat(main)
        // Only rows laid out now are scanned. The last one containing the text wins, so a text
        // repeated in an earlier row resolves to the later row.
        return (0 until list.childCount).map { list.getChildAt(it) }.last { texts(it).contains(text) }
    }

    /** The options of the attachment sheet, as shown. */
    private fun attachment(main: Activity, option: String) {
        main.findViewById<View>(R.id.ivSendAttachment).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        // Walks the sheet depth first and returns the first FrameLayout whose only text is the
        // option, which is the row that takes the click; the !! below fails the test when no
        // option matches.
        fun find(v: View): View? = if (v is FrameLayout && texts(v) == listOf(option)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(list)!!.performClick()
    }

    /** The conversation's messages as the stand-in holds them, read as the customer's app reads them. */
    private fun msgs(t: Talk) = post("customer/Messages/Detail/Get", mapOf("MessageId" to t.messageId), t.customer)["Messages"].asJsonArray
        .flatMap { it.asJsonObject["Messages"].asJsonArray }.map { it.asJsonObject }

    @Test
    fun chatReadsAndSendsTextAndQuickReplies() {
        val t = talk("Sohbet")
        val main = openChat(t, "Sohbet")
        // the customer's message is now read on the stand-in
        waitFor(what = "the read mark") { asApp("serviceman/Demands", mapOf("PageIndex" to 1, "PageSize" to 20))["Demands"].asJsonArray[0].asJsonObject["UnReadMessageCount"].asInt == 0 }
        main.findViewById<View>(R.id.ivSendMessage).performClick()
        // An empty box sends nothing and only shows this toast; after a send, the box is cleared.
        assertEquals("Mesaj gönderebilmek için lütfen mesaj kutusunu boş bırakmayın.", ShadowToast.getTextOfLatestToast())
        main.findViewById<EditText>(R.id.etMessage).setText("Yarın 10:00 uygun")
        main.findViewById<View>(R.id.ivSendMessage).performClick()
        waitFor(what = "my message") { texts(chat(main)).contains("Yarın 10:00 uygun") }
        assertEquals("", main.findViewById<EditText>(R.id.etMessage).text.toString())
        // Row 2 of the quick replies sends its text straight into the chat without the box.
        Work.row(this, main.findViewById(R.id.rvShortMessage), 2).performClick()
        waitFor(what = "the quick reply") { texts(chat(main)).contains("Detayları öğrenebilir miyim?") }
        main.findViewById<EditText>(R.id.etMessage).setText("https://www.koctas.com.tr/boya")
        main.findViewById<View>(R.id.ivSendMessage).performClick()
        waitFor(what = "the link") { texts(chat(main)).contains("https://www.koctas.com.tr/boya") }
        // Only the link is checked by type: the last stored message must carry this type id.
        assertEquals("YMNGkFIPzVY=", msgs(t).last()["MessageTypeId"].asString)
        // a message the customer writes shows up with the next 5 s refresh
        post("customer/Messages/Send", mapOf("MessageId" to t.messageId, "Message" to "Tamamdır"), t.customer)
        // Nothing in the test reloads the chat here; the message has to come in through the
        // screen's own refresh.
        waitFor(what = "the refresh") { texts(chat(main)).contains("Tamamdır") }
        // a message sent, then back to Taleplerim before its answer; it and the chat's next poll answer after it has gone
        main.findViewById<EditText>(R.id.etMessage).setText("Görüşürüz")
        // Inside the lock, the send and the chat's poll get no answer until the chat is gone.
        // Idling 6 s then lets the poll timer pass one 5 s period, so these answers land after the
        // screen has left, and Taleplerim must still list the demand.
        synchronized(BackendServer) {
            main.findViewById<View>(R.id.ivSendMessage).performClick()
            main.onBackPressed()
        }
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS)
        settle()
        assertTrue(texts(main.findViewById(R.id.rvActiveDemands)).contains("Sohbet Yılmaz"))
        // the chat opened again and left before its first answer: Taleplerim still shows
        synchronized(BackendServer) {
            Work.row(this, main.findViewById(R.id.rvActiveDemands)).performClick()
            waitFor(what = "the conversation") { Work.fragment(main, ServicemanChatFragment::class.java)?.view != null }
            main.onBackPressed()
        }
        settle()
        assertTrue(texts(main.findViewById(R.id.rvActiveDemands)).contains("Sohbet Yılmaz"))
    }

    @Test
    fun sendPhotoFromGallery() {
        val t = talk("Foto")
        val main = openChat(t, "Foto")
        attachment(main, "Galeriden Seç")
        // The gallery option must start an ACTION_GET_CONTENT picker. The test answers it with a
        // file URI of the decoded PNG written to the cache dir.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(app.cacheDir, "picked.png").apply { writeBytes(Base64.getDecoder().decode(Work.PNG)) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor(what = "the photo message") {
            // Polls the backend until a message of this type id exists; the last laid-out row must
            // then show ivPhoto.
            msgs(t).any { it["MessageTypeId"].asString == "L2szd8IdI11SlashRep11E=" }
        }
        waitFor(what = "the photo row") { chat(main).getChildAt(chat(main).childCount - 1).findViewById<View>(R.id.ivPhoto)?.visibility == View.VISIBLE }
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun shareMyLocation() {
        val t = talk("Konum")
        val main = openChat(t, "Konum")
        // the phone's part: permission granted, location on, a GPS fix and its address
        DeviceGeocoder.address = Address(java.util.Locale("tr")).apply { setAddressLine(0, "Caferağa, Moda Cd. No:1, Kadıköy") }
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        android.provider.Settings.Secure.putInt(app.contentResolver, android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // no fix yet: the retries end in the message, and a later tap with a fix finds the address
        attachment(main, "Konum Paylaş")
        // With no fix, the first attempt ends in this toast. simulateLocation then hands
        // LocationManager a GPS fix, and the second attempt shows the found address in a dialog
        // whose btn_positive sends it.
        waitFor(what = "the no-fix message") { ShadowToast.getTextOfLatestToast() == "Konumunuz bulunamadı. Lütfen daha sonra tekrar deneyiniz." }
        val fix = android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 40.99; longitude = 29.03; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(fix)
        attachment(main, "Konum Paylaş")
        waitFor(what = "the address dialog") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains("Caferağa, Moda Cd. No:1, Kadıköy") } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        waitFor(what = "the location message") { texts(chat(main)).contains("Caferağa, Moda Cd. No:1, Kadıköy") }
        // The location message is stored with this type id, which openAndCopyMessages uses to seed
        // a location row.
        assertEquals("U2tto5SMPfg=", msgs(t).last()["MessageTypeId"].asString)
    }

    @Test
    fun shareLocationWithLocationOffAsksToTurnItOn() {
        val t = talk("Gps")
        val main = openChat(t, "Gps")
        // the phone's part: permission granted, location services off
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // With the permission granted but location services disabled, the option shows
        // GPSRequestDialog, and its rlOpenGps must start the system location settings.
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLocationEnabled(false)
        attachment(main, "Konum Paylaş")
        waitFor(what = "the GPS dialog") { ShadowDialog.getLatestDialog() is GPSRequestDialog }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("Konum gönderebilmek için") })
        shadowOf(app).clearNextStartedActivities()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rlOpenGps).performClick()
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun recommendKoctasProductExplainsFirstThenOpensTheShop() {
        val t = talk("Koçtaş")
        val main = openChat(t, "Koçtaş")
        attachment(main, "Koçtaş'tan Ürün Paylaş")
        // The first tap only shows the explanation dialog. The second tap, with that dialog still
        // open, starts a view intent for the shop's page.
        val info = ShadowDialog.getLatestDialog()
        assertTrue(texts(info.window!!.decorView).contains("KOÇTAŞ’tan ÜRÜN PAYLAŞ"))
        // Clearing the earlier started activities makes nextStartedActivity the one the second tap
        // starts.
        shadowOf(app).clearNextStartedActivities()
        attachment(main, "Koçtaş'tan Ürün Paylaş")
        assertEquals(Uri.parse("https://www.koctas.com.tr/"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun demandInfoSheetOpensFromTheTitle() {
        val t = talk("Bilgi")
        val main = openChat(t, "Bilgi")
        // The top sheet holds the demand's note. Each tap on rlTitle toggles sheetText, starting
        // from VISIBLE and going to INVISIBLE first.
        waitFor(what = "the demand info") { texts(main.findViewById(R.id.top_sheet_container)).contains("Banyo tadilatı") }
        main.findViewById<View>(R.id.rlTitle).performClick()
        waitFor { main.findViewById<View>(R.id.sheetText).visibility == View.INVISIBLE }
        main.findViewById<View>(R.id.rlTitle).performClick()
        waitFor { main.findViewById<View>(R.id.sheetText).visibility == View.VISIBLE }
    }

    @Test
    fun requestCompletionOnceWhilePending() {
        val t = talk("Tamam")
        val main = openChat(t, "Tamam")
        main.findViewById<View>(R.id.actionMore).performClick()
        // performIdentifierAction runs the popup's completion item as a tap on it would.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.actionCompletedDemand, 0)
        waitFor(what = "the request row") { texts(chat(main)).contains("Talep tamamlama isteği gönderildi") }
        // while the customer has not answered, another tap only reminds
        main.findViewById<View>(R.id.actionMore).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.actionCompletedDemand, 0)
        assertEquals("Talep tamamlama isteğiniz müşteri tarafından değerlendirilmektedir.", ShadowToast.getTextOfLatestToast())
        // Exactly one completion-request message of this type on the backend shows that the second
        // tap sent nothing.
        assertEquals(1, msgs(t).count { it["MessageTypeId"].asString == "i2amZfc5vqg=" })
    }

    @Test
    fun sendReferencePhotoForCompletedDemand() {
        val t = talk("Referans")
        val smId = Work.servicemanId(this, t.sm)
        // Completing on the customer's side moves the demand to the second tab of tabRequests,
        // which is why openChat gets closed = true.
        post("customer/Demand/Complete", mapOf("DemandCardId" to t.demand, "ServicemanId" to smId), t.customer)
        val main = openChat(t, "Referans", closed = true)
        // the stand-in asks for a reference photo of the finished work, so the sheet opens by itself
        waitFor(what = "the reference sheet") { Work.fragment(main, ReferenceBottomSheetFragment::class.java)?.view != null }
        val sheet = Work.fragment(main, ReferenceBottomSheetFragment::class.java)!!
        sheet.btnSend.performClick() // nothing picked yet: nothing happens
        // referenceView opens the photo-source dialog. After the gallery answer, removeView is
        // visible, showing the picked image was taken in before sending.
        sheet.referenceView.performClick()
        val photoDialog = ShadowDialog.getLatestDialog()
        photoDialog.findViewById<View>(R.id.flGetFromGallery).performClick()
        // Waits until the picker has been started, since taking nextStartedActivityForResult
        // earlier would find nothing.
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(main).nextStartedActivityForResult
        val file = File(app.cacheDir, "ref.png").apply { writeBytes(Base64.getDecoder().decode(Work.PNG)) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(View.VISIBLE, sheet.removeView.visibility)
        sheet.btnSend.performClick()
        // A successful send closes the sheet, then the toast and a pending-approval row follow in
        // the chat.
        waitFor(what = "the sheet to close") { Work.fragment(main, ReferenceBottomSheetFragment::class.java) == null }
        assertEquals("Başarıyla gönderildi", ShadowToast.getTextOfLatestToast())
        waitFor(what = "the pending row") { texts(chat(main)).any { it.contains("onay için müşterinize gönderildi") } }
    }

    @Test
    fun openAndCopyMessages() {
        val t = talk("Kopya")
        // The customer sends a text with the type id that shareMyLocation's message carries, so
        // the chat treats this row as a location.
        post("customer/Messages/Send", mapOf("MessageId" to t.messageId, "Message" to "Kadıköy Moda", "MessageTypeId" to "U2tto5SMPfg="), t.customer)
        val main = openChat(t, "Kopya")
        waitFor { texts(chat(main)).contains("Kadıköy Moda") }
        // A long press copies the row's text to the clipboard with a toast. A plain click on the
        // location row opens a maps URI whose query is the URL-encoded text.
        rowWith(main, "Ne zaman gelirsiniz?").performLongClick()
        assertEquals("Mesaj Kopyalandı", ShadowToast.getTextOfLatestToast())
        assertEquals("Ne zaman gelirsiniz?", (app.getSystemService(android.content.ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        shadowOf(app).clearNextStartedActivities()
        rowWith(main, "Kadıköy Moda").performClick()
        assertEquals("http://maps.google.co.in/maps?q=" + Uri.encode("Kadıköy Moda"), shadowOf(app).nextStartedActivity.data.toString())
    }
}
