/*
 * Drives the customer's feedback form from Profilim through to the answer. openFeedback opens a
 * new customer's profile and then the form, and choose fills its pickers through single-choice
 * AlertDialogs. The first test relies on its order: the reference read from the thanks dialog is
 * what BackendServer.answerFeedback files the answer under, and the same notification row is
 * opened twice, first with a picture answer and then after a video replaces it. The second test
 * covers the 500-character cap on the description and the six-photo cap on the upload grid.
 */
package com.obsalin.customer.account

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.obsalin.AppTest
import com.obsalin.R
import com.obsalin.fragment.customer.profile.EvaluationFragment.EvaluationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class CustomerAccountFeedbackTest : AppTest() {
    /**
     * Returns the main activity once an EvaluationFragment is attached and its view exists,
     * because the callers look the form's views up on the activity.
     */
    private fun openFeedback(): FragmentActivity {
        val main = openProfile()
        main.findViewById<View>(R.id.flSuggestion).performClick()
        waitFor(what = "the form") { main.supportFragmentManager.fragments.any { it is EvaluationFragment && it.view != null } }
        waitFor { true } // the topics load
        return main
    }

    /** Taps [field], picks the item [index] of its single-choice dialog and confirms. */
    private fun choose(main: Activity, field: Int, index: Int) {
        main.findViewById<View>(field).performClick()
        // Depends on the tap having shown its dialog at once, since getLatestAlertDialog returns
        // whichever AlertDialog was shown last.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        shadowOf(dialog).clickOnItem(index)
        // The item is selected first and then the positive button is pressed, the same two taps a
        // user makes in a single-choice dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle() // the sub-topics of a topic load from the server
    }

    @Test
    fun sendFeedbackShowsTheReferenceAndTheAnswerArrivesInNotifications() {
        val main = openFeedback()
        // Sending an untouched form is refused with a toast that names the topic and the
        // description.
        main.findViewById<View>(R.id.rlSend).performClick()
        assertEquals("Konu ve açıklama alanı boş bırakılamaz.", ShadowToast.getTextOfLatestToast())
        choose(main, R.id.etTitle, 0)
        assertEquals("Öneri", main.text(R.id.etTitle))
        main.findViewById<EditText>(R.id.etSubtitle).setText("Ustaların çalışma saatleri de görünsün.")
        main.findViewById<View>(R.id.rlSend).performClick()
        // With the topic and description filled, the refusal now also names the content field,
        // which is still empty.
        assertEquals("Konu, içerik ve açıklama alanı boş bırakılamaz.", ShadowToast.getTextOfLatestToast())
        choose(main, R.id.etSubCategory, 1)
        assertEquals("Hizmet", main.text(R.id.etSubCategory))
        // The first tap with every field filled does not send anything; it only relabels the send
        // button as a confirmation, and the second tap submits.
        main.findViewById<View>(R.id.rlSend).performClick()
        assertEquals("YUKARIDAKİ İLETİYİ GÖNDER", main.text(R.id.tvSend))
        main.findViewById<View>(R.id.rlSend).performClick()
        waitFor(what = "the thanks") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text == "Teşekkür Ederiz" }
        val note = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSubTitle)!!.text.toString()
        // The whole note is passed as the assert message, so a mismatch shows what the dialog
        // actually said; the reference is then cut out with the same OBS-plus-digits pattern.
        assertTrue(note, Regex("Kaydınız OBS\\d+ referans numarası ile bize ulaştı").containsMatchIn(note))
        val ref = Regex("OBS\\d+").find(note)!!.value
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDone)!!.performClick()
        waitFor(what = "the form to close") { main.supportFragmentManager.fragments.none { it is EvaluationFragment } }
        // the office's answer, with a picture, is listed under Bildirimlerim; opening it marks it read
        BackendServer.answerFeedback(ref, "<p>$ref: önerinizi ekibimize ilettik.</p>", jpeg(app.cacheDir, "cevap.jpg").readBytes())
        // By this point the answer is stored under that reference, and the notifications list is
        // opened from the main page.
        main.findViewById<View>(R.id.flNotification).performClick()
        // A lambda rather than a value, so every call looks the RecyclerView up again after the
        // screen changes.
        val list = { main.findViewById<RecyclerView>(R.id.notificationRecyclerView) }
        // Waits for the first row, captures its texts before tapping it, and returns them once the
        // detail body shows the answer text; the same steps serve both visits.
        val open = {
            waitFor(what = "the notification") { list()?.findViewHolderForAdapterPosition(0) != null }
            val row = list().findViewHolderForAdapterPosition(0)!!.itemView
            texts(row).also { row.performClick() }
                .also { waitFor(what = "the detail") { main.findViewById<TextView>(R.id.tvBody)?.text?.contains("$ref: önerinizi ekibimize ilettik.") == true } }
        }
        // The row lists the sub-topic chosen in the form before the topic.
        assertEquals(listOf("Hizmet", "Öneri"), open())
        // The picture counts as shown once the placeholder's drawable has Picasso's drawable
        // class, compared by simple name.
        waitFor(what = "the picture") { main.findViewById<ImageView>(R.id.ivPlaceholder).drawable?.javaClass?.simpleName == "PicassoDrawable" }
        // Opening the detail must flag the first evaluation comment as read on the backend.
        waitFor(what = "the read mark") { asApp("customer/GetUserEvaluationComment")["Customer"].asJsonArray[0].asJsonObject["IsRead"].asBoolean }
        // a video the office adds takes the picture's place, and its player opens it
        BackendServer.answerFeedback(ref, "<p>$ref: önerinizi ekibimize ilettik.</p>", videoId = "Xy12Ab34Cd5")
        // Going back to the list and opening the row again reloads the detail, now with the video
        // answer.
        main.findViewById<View>(R.id.ivBackIcon).performClick()
        open()
        val player = main.findViewById<ViewGroup>(R.id.youtube_view)
        waitFor(what = "the player") { player.visibility == View.VISIBLE && player.childCount > 0 }
        player.getChildAt(0).performClick()
        // The tap on the player's first child must start an activity whose data is the vnd.youtube
        // URI for the video id given to answerFeedback.
        assertEquals("vnd.youtube:Xy12Ab34Cd5", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun feedbackTextStopsAt500AndPhotosAtSix() {
        val main = openFeedback()
        val text = main.findViewById<EditText>(R.id.etSubtitle)
        // 499 characters show 499/500; setting 600 leaves exactly 500 in the field, so the cap
        // cuts the input down instead of rejecting it.
        text.setText("a".repeat(499))
        assertEquals("499/500", main.text(R.id.tvSubtitleLength))
        text.setText("b".repeat(600))
        assertEquals(500, text.text.length)
        assertEquals("500/500", main.text(R.id.tvSubtitleLength))
        // The literal is a Long because it exceeds Int.MAX_VALUE; toInt keeps its low 32 bits and
        // gives the signed ARGB int that currentTextColor returns.
        assertEquals(0xffd0021b.toInt(), main.findViewById<TextView>(R.id.tvSubtitleLength).currentTextColor)
        // photos: the add tile opens the gallery for at most 6, and six uploads fill the grid
        val grid = main.findViewById<RecyclerView>(R.id.rvImageViewer)
        waitFor { grid.findViewHolderForAdapterPosition(0) != null }
        // In the empty grid, position 0 is the add tile, and its placeholder opens the
        // picture-source dialog.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivPlaceholder).performClick()
        clickInDialog(R.id.flGetFromGallery)
        val pick = galleryPick(main)
        val files = (1..8).map { i -> jpeg(app.cacheDir, "f$i.jpg") }
        // The picker result carries eight URIs in one ClipData: the first comes from newRawUri and
        // the other seven are added as items, two more than the grid takes.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // Only six of the eight are kept, so the adapter ends with six items and the counter reads
        // 6/6.
        waitFor(what = "the uploads") { grid.adapter!!.itemCount == 6 && main.text(R.id.tvImageViewer) == "6/6" }
        assertEquals("Fotoğraflar", main.text(R.id.tvImageLabel))
        waitFor { true }
        // Each of the six uploaded rows must show its ivAction view.
        assertTrue((0 until 6).all { grid.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.ivAction)?.visibility == View.VISIBLE })
    }
}
