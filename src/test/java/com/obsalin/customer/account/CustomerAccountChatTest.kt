/*
 * Robolectric tests of the customer's chat with a serviceman, driven through the real chat screen.
 * The top-level helpers are shared across the package: jpeg writes a picture, galleryPick finds
 * the last gallery request, openChat opens a conversation from the messages tab, chatOf finds the
 * chat fragment and menu taps an item of the chat's more menu. Each test builds a Chat, opens it,
 * acts through views, sheets and menus, then checks both the screen and the server, reading the
 * serviceman's view through servicemanSees and the conversation through chat.detail or asApp.
 * Message kinds are compared by the type ids the server returns.
 */
package com.obsalin.customer.account

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppTest
import com.obsalin.DeviceGeocoder
import com.obsalin.R
import com.obsalin.activity.ServicemanProfilePhotoActivity.ServicemanProfilePhotoActivity
import com.obsalin.fragment.customer.message.customerChat.CustomerChatFragment
import com.obsalin.fragment.customer.message.customerChat.ToolbarCallClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** A small real JPEG picture, as the gallery or the camera leaves one. */
fun jpeg(dir: File, name: String) = File(dir, name).also {
    // An 8 by 8 RGB image written by javax.imageio, so decoders in the app get valid JPEG bytes;
    // also gives back the file.
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it) }

/** The gallery pick that [activity] started last (earlier requests, such as permissions, are passed over). */
fun AppTest.galleryPick(activity: Activity) = waitFor { true }.let { generateSequence { shadowOf(activity).nextStartedActivityForResult }
    .last { it.intent.action == Intent.ACTION_GET_CONTENT } }

/** Opens the conversations tab of [chat]'s customer and taps its one row, as a user does. */
fun AppTest.openChat(chat: Chat): FragmentActivity {
    // Opens the customer's messages tab; rvCustomerMessages holds the conversation rows.
    val main = openTab(chat.customer, R.id.action_customer_message)
    val rows = main.findViewById<RecyclerView>(R.id.rvCustomerMessages)
    // The first row has a view holder only once the list has data and is laid out.
    waitFor(what = "the conversation row") { rows.findViewHolderForAdapterPosition(0) != null }
    rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    // The chat counts as open once a CustomerChatFragment has a view holding its message list.
    waitFor(what = "the chat") { chatOf(main)?.view?.findViewById<View>(R.id.rvCustomerChat) != null }
    return main
}

/**
 * Null when no chat fragment is attached, which tests use to see the chat close.
 */
fun chatOf(main: FragmentActivity) = main.supportFragmentManager.fragments.filterIsInstance<CustomerChatFragment>().firstOrNull()

/** Opens the chat's "more" menu and taps the item [id], which must be offered. */
fun AppTest.menu(main: Activity, id: Int) {
    // The click builds the popup, so the latest popup menu is the one it just created.
    main.findViewById<View>(R.id.actionMore).performClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    val item = popup.menu.findItem(id)
    // Hidden items stay in the menu, so visibility tells whether the chat offers the action; a
    // missing id throws here, when reading the item's title.
    assertTrue("menu item ${item.title} offered", item.isVisible)
    // Calls the popup's item listener directly, as a tap on the item would.
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
}

class CustomerAccountChatTest : AppTest() {
    private fun chatTexts(main: Activity) = texts(main.findViewById(R.id.rvCustomerChat))

    private fun send(main: Activity, text: String) {
        main.findViewById<EditText>(R.id.etMessage).setText(text)
        main.findViewById<View>(R.id.ivSendMessage).performClick()
    }

    /** The messages the serviceman now sees in the conversation, as "type|text". */
    private fun servicemanSees(chat: Chat) = call(chat.s, "serviceman/Messages/Detail/Get", mapOf("MessageId" to chat.messageId))["Messages"].asJsonArray.flatMap { it.asJsonObject["Messages"].asJsonArray }
        .map { it.asJsonObject["MessageTypeId"].asString + "|" + it.asJsonObject["Message"].asString }

    @Test
    fun chatSendsTextLinkAndPhotoAndPollsTheServicemansReplies() {
        // Chat(this) gives a conversation already holding the first message waited on below.
        val chat = Chat(this)
        val main = openChat(chat)
        waitFor(what = "the first message") { "Merhaba, yarın gelebilirim." in chatTexts(main) }
        // A box of spaces only is refused with a toast and nothing is sent.
        send(main, "   ")
        assertEquals("Mesaj gönderebilmek için lütfen mesaj kutusunu boş bırakmayın.", ShadowToast.getTextOfLatestToast())
        send(main, "Salı öğleden sonra olur mu?")
        waitFor(what = "my message") { "Salı öğleden sonra olur mu?" in chatTexts(main) }
        // A successful send empties the box.
        assertEquals("", main.findViewById<EditText>(R.id.etMessage).text.toString())
        send(main, "https://www.koctas.com.tr/ic-cephe-boyasi")
        // A link is sent with a type id of its own, which the serviceman sees with the URL as its
        // text.
        waitFor(what = "the link") { "YMNGkFIPzVY=|https://www.koctas.com.tr/ic-cephe-boyasi" in servicemanSees(chat) }
        waitFor(what = "the box to clear") { main.findViewById<EditText>(R.id.etMessage).text.isEmpty() }
        // a picked file that is no picture (it decodes to nothing, as on a device) is not sent
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // The pick result is handed to the fragment directly, with a file holding one text byte.
        chatOf(main)!!.onActivityResult(553, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "bos.jpg").apply { writeText("x") })))
        settle()
        // No message of the photo type reached the serviceman.
        assertTrue(servicemanSees(chat).none { it.startsWith("L2szd8IdI11SlashRep11E=|") })
        val photo = jpeg(app.cacheDir, "duvar.jpg")
        // The same result with a real JPEG goes out as a photo message.
        chatOf(main)!!.onActivityResult(553, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor(what = "the photo") { servicemanSees(chat).any { it.startsWith("L2szd8IdI11SlashRep11E=|") } }
        // the serviceman's reply shows on the next poll, and the chat marks it read
        call(chat.s, "serviceman/Messages/Send", mapOf("MessageId" to chat.messageId,
            "MessageTypeId" to "lnH1Ud6xztg=", "Message" to "Olur, 14:00 gibi"))
        // The first argument widens this wait, as the reply appears only when the chat next polls.
        waitFor(8, "the reply") { "Olur, 14:00 gibi" in chatTexts(main) }
        // Every message with MessageOwner 2 must have left the status id checked here, which
        // happens once the chat marks them read.
        waitFor(what = "the read mark") { chat.detail(this)["Messages"].asJsonArray.flatMap { it.asJsonObject["Messages"].asJsonArray }
            .all { it.asJsonObject["MessageOwner"].asInt != 2 || it.asJsonObject["StatusId"].asString != "mEQwIVSTEzA=" } }
        // a tap on the serviceman's photo opens it full size
        call(chat.s, "serviceman/Messages/Send", mapOf("MessageId" to chat.messageId, "MessageTypeId" to "L2szd8IdI11SlashRep11E=",
            "Message" to java.util.Base64.getEncoder().encodeToString(jpeg(app.cacheDir, "fayans.jpg").readBytes())))
        val list = main.findViewById<RecyclerView>(R.id.rvCustomerChat)
        // button returns the last shown ivOppositePhoto in the list; findContainingItemView climbs
        // to its row, whose click opens the photo.
        list.findContainingItemView(button(main, R.id.ivOppositePhoto))!!.performClick()
        assertEquals(ServicemanProfilePhotoActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun deleteConversationFromTheChatMenu() {
        val chat = Chat(this)
        val main = openChat(chat)
        // The menu is used only after the fragment has its messageId.
        waitFor(what = "the chat detail") { chatOf(main)!!.messageId != null }
        menu(main, R.id.actionDeleteMessage)
        // The confirmation comes as a sheet, whose clickable row sheetRow finds by its text.
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(texts(sheet.window!!.decorView).containsAll(listOf("Sohbeti Silmek İstediğinize Emin Misiniz?", "Evet", "Vazgeç")))
        sheetRow(sheet, "Evet").performClick()
        waitFor(what = "the chat to close") { chatOf(main) == null }
        // With a page size of 1000, an empty list means the customer has no conversation left.
        assertEquals(0, asApp("customer/Messages", mapOf("PageIndex" to 1, "PageSize" to 1000))["Messages"].asJsonArray.size())
    }

    @Test
    fun agreeWithTheServicemanThenReopenTalks() {
        val chat = Chat(this)
        val main = openChat(chat)
        waitFor(what = "the chat detail") { chatOf(main)!!.messageId != null && "Merhaba, yarın gelebilirim." in chatTexts(main) }
        // The deal is made through the menu; the server's AllowMessage tells the state, 2 after
        // the deal and 1 after reopening.
        menu(main, R.id.actionDealServiceman)
        waitFor(what = "the deal") { ShadowToast.getTextOfLatestToast() == "Usta ile anlaştınız. Diğer ustalar bu talep için size ulaşamayacak." }
        assertEquals(2, chat.detail(this)["AllowMessage"].asInt)
        menu(main, R.id.actionCancelDealServiceman)
        waitFor(what = "the reopening") { ShadowToast.getTextOfLatestToast() == "Ustalarla görüşme yeniden açıldı." }
        assertEquals(1, chat.detail(this)["AllowMessage"].asInt)
        // After reopening, the message box shows again, so the customer can write.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llMessageBox).visibility)
    }

    @Test
    fun answerCompletionAndReferencePhotoRequests() {
        val chat = Chat(this)
        val main = openChat(chat)
        waitFor(what = "the chat detail") { chatOf(main)!!.messageId != null }
        // The serviceman asks for completion through the API; the request shows in the chat only
        // after a poll, so the next wait is widened.
        call(chat.s, "serviceman/DemandCompleteRequest", mapOf("MessageId" to chat.messageId))
        waitFor(8, "the completion request") { "Bu talebinizi Mehmet Yılmaz ile tamamladınız mı?" in chatTexts(main) }
        // button waits until an approval button is shown and takes the last one.
        button(main, R.id.btnApproval).performClick()
        waitFor(what = "the approval") { ShadowToast.getTextOfLatestToast() == "İşlem Tamamlandı" }
        // Approval also changes the demand's StatusId on the server.
        assertEquals("U2tto5SMPfg=", asApp("customer/Demand/Detail", mapOf("DemandCardId" to chat.demandId))["DemandCardDetail"].asJsonObject["StatusId"].asString)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // the rating dialog
        // The rating dialog that follows approval is closed, so it is not the latest dialog later
        // on.
        ShadowDialog.getLatestDialog().dismiss()
        // The serviceman then asks to add a reference photo, which the customer rejects below.
        call(chat.s, "serviceman/ReferenceJobs/Add", mapOf("MessageId" to chat.messageId, "ReferenceJobStatusId" to 4, "Photo" to "/9j/AAEC"))
        waitFor(8, "the reference request") { "Mehmet Yılmaz size verilen hizmet ile ilgili profiline referans görsel eklemek istiyor." in chatTexts(main) }
        // Reset so the wait below sees the rejection's toast, not the one left by the approval
        // with the same text.
        ShadowToast.reset()
        button(main, R.id.btnReject).performClick()
        waitFor(what = "the rejection") { ShadowToast.getTextOfLatestToast() == "İşlem Tamamlandı" }
        // The rejection reaches the serviceman as a message of its own type.
        assertTrue(servicemanSees(chat).any { it.startsWith("+AjS2+HyH9U=|") })
    }

    @Test
    fun callTheServicemanAndShareAKoctasProduct() {
        // replaceRange(3, 6, ...) swaps characters 3 to 5 of the fresh phone for the given three
        // digits.
        val chat = Chat(this, servicemanPhone = newPhone().replaceRange(3, 6, "532")) // the area code comes again
        // With the phone made visible, the chat offers the call icon.
        call(chat.s, "serviceman/Update/Settings", mapOf("PhoneVisibility" to true))
        val main = openChat(chat)
        // The icon is ready once its click listener is a ToolbarCallClickListener.
        waitFor(what = "the call icon") { shadowOf(main.findViewById<View>(R.id.actionCall)).onClickListener is ToolbarCallClickListener }
        main.findViewById<View>(R.id.actionCall).performClick()
        val call = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        // The dialog shows +90, the first three digits in parentheses, then the rest after a
        // space.
        assertEquals("+90(${chat.serviceman.take(3)}) ${chat.serviceman.drop(3)} numarasını ara", shadowOf(call).message.toString())
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        // Confirming starts an intent whose data is a tel: number with a leading 0.
        assertEquals(Uri.parse("tel:0${chat.serviceman}"), shadowOf(main).nextStartedActivity.data)
        // Koçtaş: the first time explains, then opens the store's page
        main.findViewById<View>(R.id.ivSendAttachment).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheetRow(sheet, "Koçtaş'tan Ürün Paylaş").performClick()
        val info = ShadowDialog.getLatestDialog()
        // The info sheet's text uses a typographic apostrophe, unlike the row in the first sheet,
        // so each must be matched exactly as written.
        assertTrue(texts(info.window!!.decorView).contains("KOÇTAŞ’tan ÜRÜN PAYLAŞ"))
        sheetRow(info, "KOÇTAŞ’tan ÜRÜN PAYLAŞ").performClick()
        assertEquals(Uri.parse("https://www.koctas.com.tr/"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun demandSummaryInTheTopSheet() {
        val chat = Chat(this)
        val main = openChat(chat)
        // The summary fills in before the sheet opens, so note and location are waited on first.
        waitFor(what = "the summary") { main.text(R.id.tvNote) == "Salon boyanacak" && main.text(R.id.tvLocation).isNotEmpty() }
        main.findViewById<View>(R.id.rlTitle).performClick()
        waitFor { true }
        // Opened, the sheet shows the category, the subcategory and the county.
        assertEquals(listOf("Tadilat", "Boya Badana", "Kadıköy"), listOf(main.text(R.id.tvCategory), main.text(R.id.tvSubCategory), main.text(R.id.tvLocation)))
        assertEquals("Mehmet Yılmaz", main.text(R.id.servicemanName))
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun shareMyLocationInChat() {
        val address = "Caferağa Mah. Moda Cd. No:1, Kadıköy/İstanbul"
        DeviceGeocoder.address = Address(Locale("tr", "TR")).apply { setAddressLine(0, address); adminArea = "İstanbul"; subAdminArea = "Kadıköy" }
        val chat = Chat(this)
        // Both location permissions, high-accuracy mode and an enabled GPS provider let the share
        // reach the fix lookup instead of a permission or settings prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = openChat(chat)
        waitFor(what = "the chat detail") { chatOf(main)!!.messageId != null }
        main.findViewById<View>(R.id.ivSendAttachment).performClick()
        sheetRow(ShadowDialog.getLatestDialog(), "Konum Paylaş").performClick()
        // no fix yet: the retries end in the message, and a later tap with a fix finds the address
        waitFor(what = "the no-fix message") { ShadowToast.getTextOfLatestToast() == "Konumunuz bulunamadı. Lütfen daha sonra tekrar deneyiniz." }
        // The simulated GPS fix is stamped with the current time.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.98; longitude = 29.03; time = System.currentTimeMillis() })
        main.findViewById<View>(R.id.ivSendAttachment).performClick()
        sheetRow(ShadowDialog.getLatestDialog(), "Konum Paylaş").performClick()
        // The confirmation dialog is ready once the geocoded address text appears in it.
        waitFor(what = "the confirmation") { ShadowDialog.getLatestDialog()?.let { findText(it.window!!.decorView, address) } != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("Konum Paylaş"))
        sheetRow(dialog, "Gönder").performClick()
        // The location goes out as a message whose text is the geocoded address.
        waitFor(what = "the location message") { "U2tto5SMPfg=|${address}" in servicemanSees(chat) }
    }

    /**
     * Waits until some row shows the view, then returns the last shown one in child order; rows
     * without the view yield null and are skipped.
     */
    private fun button(main: Activity, id: Int): View {
        val list = main.findViewById<RecyclerView>(R.id.rvCustomerChat)
        waitFor { (0 until list.childCount).any { list.getChildAt(it).findViewById<View>(id)?.isShown == true } }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(id) }.last { it?.isShown == true }
    }

    /**
     * Climbs from the view with exactly this text to the first ancestor, or itself, with a click
     * listener, since a row often takes the click on its container; with no match the sequence is
     * empty and first throws.
     */
    private fun sheetRow(dialog: android.app.Dialog, text: String): View =
        generateSequence(findText(dialog.window!!.decorView, text)) { it.parent as? View }.first { it.hasOnClickListeners() }

    /**
     * Depth-first search in child order for a TextView whose text equals text exactly; buttons and
     * edit texts match too, being TextViews.
     */
    private fun findText(view: View, text: String): View? = when {
        view is android.widget.TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}

