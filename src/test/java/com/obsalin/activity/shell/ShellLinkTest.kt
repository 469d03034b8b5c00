package com.obsalin.activity.shell

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.obsalin.AppTest
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerInsuranceFormActivity.CustomerInsuranceFormActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.activity.ServicemanProfilePhotoActivity.ServicemanProfilePhotoActivity
import com.obsalin.activity.ShareActivity.ShareActivity
import com.obsalin.service.ObsalinMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** A customer's demand sent to a serviceman who has written back (and the customer's photo): what the Shell tests share. */
object ShellSeed {
    /**
     * Holds the two phone numbers, the demand card ID and the message ID by which links and
     * backend calls reach the seeded chat.
     */
    class Conversation(val customer: String, val serviceman: String, val demandId: String, val messageId: String)

    fun conversation(t: AppTest, photo: Boolean = false): Conversation {
        /**
         * seedUser's result is used as each side's phone number for the sign-ins below.
         */
        val cu = t.seedUser(AppTest.newPhone(), customer = true)
        val sm = t.seedUser(AppTest.newPhone(), customer = false)
        val c = t.post("customer/Signin", mapOf("PhoneNumber" to cu, "Password" to AppTest.PASSWORD))
        val s = t.post("Serviceman/SigninV2", mapOf("PhoneNumber" to sm, "Password" to AppTest.PASSWORD))
        /**
         * The demand is sent only to the serviceman, named by the UserId from his sign-in reply;
         * the call also passes the customer's NextToken.
         */
        val demand = t.post("customer/Demand/Add", mapOf("AccessToken" to c["Token"].asString, "ServiceId" to "Ts7Rq6Po5Nm=",
            "CityId" to "k3Jd8sQwPzE=", "CountyId" to "Wm1Zq0rT5xA=", "Note" to "Musluk damlatıyor",
            "Servicemans" to listOf(s["UserId"].asString)), c["NextToken"].asString)["DemandCardId"].asString
        /**
         * send posts as the serviceman into the demand with that side's tokens.
         */
        val send = { type: String, text: String -> t.post("serviceman/Messages/Send", mapOf("AccessToken" to s["Token"].asString,
            "DemandCardId" to demand, "MessageTypeId" to type, "Message" to text), s["NextToken"].asString) }
        /**
         * The reply's MessageId identifies the conversation that the customer links and the
         * customer's replies use.
         */
        val conv = send("lnH1Ud6xztg=", "Merhaba, yarın gelebilirim.")["MessageId"].asString
        /**
         * With photo, the customer posts into the same MessageId a data URL whose payload is the
         * 16 bytes 0 to 15 in base64.
         */
        if (photo) t.post("customer/Messages/Send", mapOf("AccessToken" to c["Token"].asString, "MessageId" to conv, "MessageTypeId" to "L2iqr8PfJ70NywlyKhw20H=",
            "Message" to "data:image/png;base64," + Base64.getEncoder().encodeToString(ByteArray(16) { it.toByte() })), c["NextToken"].asString)
        return Conversation(cu, sm, demand, conv)
    }
}

class ShellLinkTest : AppTest() {
    @Test
    fun deepLinksOpenTheirPagesAfterAutoLogin() {
        val sm = seedUser(newPhone(), customer = false)
        login(sm, customer = false)
        // A serviceman link opens the serviceman main page, which must show the fragment the
        // link's path names.
        val page = launch(Intent(Intent.ACTION_VIEW, Uri.parse("obsalin://app/serviceman/specialToMe"))) as ServicemanMainPageActivity
        waitFor { Shell.fragments(page).contains("ServicemanSpecialToMeFragment") }

        val conv = ShellSeed.conversation(this, photo = true)
        login(conv.customer, customer = true)
        val main = launch(Intent(Intent.ACTION_VIEW, Uri.parse("obsalin://app/customer/messages/${conv.messageId}"))) as CustomerMainPageActivity
        waitFor(what = "the chat") { Shell.fragments(main).contains("CustomerChatFragment") }
        val chat = main.findViewById<RecyclerView>(R.id.rvCustomerChat)
        waitFor(what = "the messages") { texts(chat).contains("Merhaba, yarın gelebilirim.") }
        // onResume is protected, so it is invoked by reflection; the chat must stay a single
        // fragment rather than be opened a second time.
        main.javaClass.getDeclaredMethod("onResume").apply { isAccessible = true }.invoke(main) // a later resume keeps the user where they are
        assertEquals(1, Shell.fragments(main).count { it == "CustomerChatFragment" })
        val card = launch(Intent(Intent.ACTION_VIEW, Uri.parse("obsalin://app/customer/demandscards/${conv.demandId}"))) as CustomerMainPageActivity
        // The demand-card link may show the chat outside rvCustomerChat, so the whole window is
        // searched when that recycler is absent.
        waitFor(what = "the demand's chat") { texts(card.findViewById(R.id.rvCustomerChat) ?: card.window.decorView).contains("Merhaba, yarın gelebilirim.") }
    }

    @Test
    fun pushShowsANotificationWhoseTapOpensItsPage() {
        login(seedUser(newPhone(), customer = true), customer = true)
        // The activity is set up, then paused and stopped, so the app counts as in the background
        // when the push arrives.
        Robolectric.buildActivity(ProfileSelectionActivity::class.java).setup().pause().stop() // the app goes to the background
        val service = Robolectric.setupService(ObsalinMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("device").addData("pushId", "p-17").addData("title", "Yeni mesaj")
            .addData("message", "Ustanız size yazdı.").addData("badge", "3").addData("url", "obsalin://app/customer/notification").build())
        // The notification is looked up under ID 12, the ID this test expects the service to post
        // with.
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(12)
        val shown = shadowOf(posted)
        assertEquals("Yeni mesaj", shown.contentTitle)
        assertEquals("Ustanız size yazdı.", shown.contentText)
        // The "badge" value "3" becomes the notification's number.
        assertEquals(3, posted.number)
        // savedIntent is the intent wrapped in the content PendingIntent; launching it stands for
        // the user's tap.
        val tap = shadowOf(posted.contentIntent).savedIntent
        val main = launch(tap) as CustomerMainPageActivity
        waitFor { Shell.fragments(main).contains("CustomerNotificationFragment") }
    }

    @Test
    fun sharedTextIsSentIntoTheChosenConversation() {
        val conv = ShellSeed.conversation(this)
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bu ürün uygun mu?")
        // A copy of the share intent is passed each time, so the same share can be started again
        // below.
        start(ShareActivity::class.java, Intent(share))
        // Without a login, the share screen hands over to the profile selection screen.
        assertTrue("not logged in", next() is ProfileSelectionActivity)

        login(conv.customer, customer = true)
        val screen = start(ShareActivity::class.java, Intent(share))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The seeded conversation is the only one this customer has.
        waitFor(what = "the conversations") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val main = next() as CustomerMainPageActivity
        waitFor(what = "the chat") { texts(main.findViewById(R.id.rvCustomerChat) ?: main.window.decorView).contains("Bu ürün uygun mu?") }
        val prefs = AppcentApplication.clientPreferences
        // The message detail fetched from the backend shows the shared text was really sent, not
        // only shown on screen.
        val detail = post("customer/Messages/Detail/Get", mapOf("AccessToken" to prefs.accessToken, "MessageId" to conv.messageId), prefs.nextToken)
        assertTrue(detail.toString().contains("Bu ürün uygun mu?"))

        // Cancelling the share opens the main page on the messages list, and on nothing else.
        start(ShareActivity::class.java, Intent(share)).findViewById<View>(R.id.cancelTextView).performClick()
        val messages = next() as CustomerMainPageActivity
        waitFor { Shell.fragments(messages) == listOf("CustomerMessageFragment") }
    }

    @Test
    fun servicemanSharesTextIntoAnActiveDemand() {
        val conv = ShellSeed.conversation(this)
        login(conv.serviceman, customer = false)
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Parçanın fiyatı bu.")
        // For a serviceman, the share screen lists active demands instead of conversations.
        val list = start(ShareActivity::class.java, share).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor(what = "the active demands") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val main = next() as ServicemanMainPageActivity
        waitFor(what = "the chat") { texts(main.window.decorView).contains("Parçanın fiyatı bu.") }
        val prefs = AppcentApplication.clientPreferences
        // The serviceman's detail call is keyed by DemandCardId, whereas the customer's uses
        // MessageId.
        val detail = post("serviceman/Messages/Detail/Get", mapOf("AccessToken" to prefs.accessToken, "DemandCardId" to conv.demandId), prefs.nextToken)
        assertTrue(detail.toString().contains("Parçanın fiyatı bu."))
    }

    @Test
    fun chatPhotoOpensFullScreenAndInsuranceFormRecordsThePurchase() {
        // Granting location here means no permission prompt interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) // allowed on an earlier visit
        val conv = ShellSeed.conversation(this, photo = true)
        login(conv.customer, customer = true)
        val main = launch(Intent(Intent.ACTION_VIEW, Uri.parse("obsalin://app/customer/messages/${conv.messageId}"))) as CustomerMainPageActivity
        val chat = main.findViewById<RecyclerView>(R.id.rvCustomerChat)
        // photoOf gives row i's own-photo view only when it is visible, and null otherwise.
        val photoOf = { i: Int -> chat.getChildAt(i).findViewById<View>(R.id.ivMyPhoto)?.takeIf { it.visibility == View.VISIBLE } }
        waitFor(what = "the photo") { (0 until chat.childCount).any { photoOf(it) != null } }
        (0 until chat.childCount).firstNotNullOf { photoOf(it) }.performClick()
        val photo = next() as ServicemanProfilePhotoActivity
        // The photo screen gets the image's address in the "imageUrl" extra.
        assertTrue(photo.intent.getStringExtra("imageUrl")!!.contains("/message/"))

        val insurance = main.findViewById<View>(R.id.insuranceFrameLayout)
        // The insurance banner appears only after the chat has loaded.
        waitFor { insurance.visibility == View.VISIBLE }
        assertEquals("UNICO ile Ücretsiz Sigortala", main.findViewById<TextView>(R.id.insuranceTextView).text.toString())
        insurance.performClick()
        val form = next() as CustomerInsuranceFormActivity
        val web = form.findViewById<android.webkit.WebView>(R.id.wvBrowser)
        // The WebView client is called directly with the addresses the form would navigate to,
        // standing in for the page itself.
        val client = shadowOf(web).webViewClient
        client.shouldOverrideUrlLoading(web, "https://portal.example/api/sozlesmeler/show_popup")
        // The popup URL must bring up exactly one dialog holding tvMessage.
        val popup = Shell.shown(R.id.tvMessage).single()
        assertTrue(texts(popup.window!!.decorView).any { it.startsWith("Unico Sigorta sayfasına yönlendiriliyorsunuz") })
        // The success address makes the app record the purchase; the backend is polled until the
        // demand card's InsuranceStatus reads 1.
        client.shouldOverrideUrlLoading(web, "https://unicosigorta.com.tr/koctas-lead/success")
        val prefs = AppcentApplication.clientPreferences
        waitFor(what = "the insurance record") {
            post("customer/Messages/Detail/Get", mapOf("AccessToken" to prefs.accessToken, "MessageId" to conv.messageId), prefs.nextToken)
                .getAsJsonObject("DemandCard")["InsuranceStatus"].asInt == 1 }
        // The close address ends the form activity.
        client.shouldOverrideUrlLoading(web, "https://unicosigorta.com.tr/koctas-lead/close")
        assertTrue(form.isFinishing)
    }
    @Test
    fun linksThatNameNoChatOnlyPickATab() {
        login(seedUser(newPhone(), customer = true), customer = true)
        // the app's name in capitals and no '?': no page is named, the main page opens
        val plain = launch(Intent(Intent.ACTION_VIEW, Uri.parse("obsalin://APP/customer/profile"))) as CustomerMainPageActivity
        // A link that names no page opens the main page on its default search tab.
        waitFor { Shell.fragments(plain) == listOf("SearchServicemanFragment") }
        // Each link picks only a tab: a messages link with an ID shows the list alone, and an
        // unknown page falls back to the search tab.
        for ((link, page) in listOf("messages/1234" to "CustomerMessageFragment", "demandscards" to "DemandListFragment",
                "unknownPage" to "SearchServicemanFragment")) {
            val main = launch(Intent(Intent.ACTION_VIEW, Uri.parse("obsalin://app/customer/$link"))) as CustomerMainPageActivity
            waitFor(what = link) { Shell.fragments(main) == listOf(page) }
        }
        login(seedUser(newPhone(), customer = false), customer = false)
        val sm = launch(Intent(Intent.ACTION_VIEW, Uri.parse("obsalin://app/serviceman/settings"))) as ServicemanMainPageActivity
        // The serviceman settings link lands on the demand fragment alone.
        waitFor { Shell.fragments(sm) == listOf("ServicemanDemandFragmentNew") }
    }

    @Test
    fun pushesWithoutTextOrWhileTheAppIsOpenPostNothing() {
        // The shadow manager's size counts the notifications posted so far.
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val service = Robolectric.setupService(ObsalinMessagingService::class.java)
        Robolectric.buildActivity(ProfileSelectionActivity::class.java).setup().pause().stop()
        // A push with a title but no message posts nothing, even with the app in the background.
        service.onMessageReceived(RemoteMessage.Builder("device").addData("title", "Boş").build())
        assertEquals(0, manager.size())
        // A freshly set-up activity puts the app on screen, so the push that follows posts nothing
        // either.
        Robolectric.buildActivity(ProfileSelectionActivity::class.java).setup() // the app is on screen
        service.onMessageReceived(RemoteMessage.Builder("device").addData("message", "Ekrandayken").build())
        assertEquals(0, manager.size())
    }
}
