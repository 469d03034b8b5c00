/*
 * Exercises the serviceman's own profile screen: what it shows, changing and removing the photo,
 * adding, deleting and checking reference-job photos, reading comments and removing a rejected
 * certificate. Data for the screen is seeded in openProfile's lambda, which runs before the
 * profile tab opens, so the screen's first fetch already sees it. Actions go through clicks,
 * dialogs and the camera answer from takePhoto, and each result is read back from the backend with
 * profile().
 */
package com.obsalin.serviceman.profile

import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.obsalin.R
import com.obsalin.dialog.ImageDialog.ImageShowDialog
import com.obsalin.fragment.CommentFragment.CommentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Jobs 18-24: my profile, its photo, reference jobs, comments and a rejected certificate. */
class ServicemanProfileTest : ServicemanProfileScreens() {
    /**
     * A reference job posted with status id 0. checkReferencePhotoStatus shows that a job added
     * this way shows as pending until approveReferenceJobs runs.
     */
    private val refJob = mapOf("Photo" to photo, "ReferenceJobStatusId" to 0)

    @Test
    fun viewMyProfile() {
        openProfile {
            smPost("serviceman/ReferenceJobs/Add", refJob)
            smPost("serviceman/Certificate/Add", mapOf("IdentityNumber" to "10000000146", "Image" to photo))
            seedComments(1)
            smPost("serviceman/Photo/UpdateNew", mapOf("Photo" to photo))
        }
        val iv = view<android.widget.ImageView>(R.id.ivProfile) // fitted to the view by Picasso, from the CDN host's URL
        // The drawable must be Picasso's and already scaled to the view's width, so the check
        // passes only once the fetched photo itself is drawn.
        waitFor(what = "the profile photo") { iv.drawable.javaClass.simpleName == "PicassoDrawable" && (iv.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width == iv.width }
        val texts = texts(current().requireView())
        // "4.0" is the one seeded comment's score of 4; the two "1" values are one completed job
        // and one evaluation.
        assertEquals(listOf("Profilim", "Ayşe Yılmaz", "4.0", "1", "Tamamlanan İş", "1", "Değerlendirme"), texts.take(7))
        assertTrue(texts.toString(), texts.containsAll(listOf("Kadıköy", "Tadilat", "Onay Bekleniyor", "Yorum 0")))
        // One job gives two items: the list always shows one item more than the backend's jobs,
        // with the add slot at row 0 (addReferenceJobPhoto also counts 2 items for one job).
        assertEquals(2, view<androidx.recyclerview.widget.RecyclerView>(R.id.referenceJobRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun changeAndRemoveProfilePhoto() {
        openProfile()
        // tvDone of the first dialog leads to the source dialog, and takePhoto answers the camera
        // request that flTakePhoto starts.
        click(R.id.ivEditPhoto); dialogClick(R.id.tvDone)
        dialogClick(R.id.flTakePhoto); takePhoto()
        waitFor { "Fotoğraf Güncellendi" in dialogTexts() }
        assertTrue(profile()["Profile"].asJsonObject["PhotoId"].asString.isNotEmpty())
        click(R.id.ivEditPhoto); dialogClick(R.id.tvDone)
        dialogClick(R.id.flDeletePhoto)
        waitFor { "Profil fotoğrafınızı kaldırmak istediğinize emin misiniz?" in dialogTexts() }
        dialogClick(R.id.tvCancel) // "Evet"
        waitFor { profile()["Profile"].asJsonObject["PhotoId"].asString.isEmpty() }
    }

    @Test
    fun addReferenceJobPhoto() {
        openProfile()
        row(R.id.referenceJobRecyclerView, 0).findViewById<View>(R.id.imageView).performClick()
        dialogClick(R.id.flTakePhoto); takePhoto()
        waitFor { "Referans Eklendi" in dialogTexts() }
        assertTrue(dialogTexts().toString(), "Referans fotoğrafınız incelemeye alındı." in dialogTexts())
        dialogClick(R.id.tvDone)
        waitFor { view<androidx.recyclerview.widget.RecyclerView>(R.id.referenceJobRecyclerView).adapter!!.itemCount == 2 }
        assertEquals(1, profile()["ReferenceJobs"].asJsonArray.size())
    }

    @Test
    fun deleteReferenceJobPhoto() {
        openProfile { smPost("serviceman/ReferenceJobs/Add", refJob) }
        // After ivUpdateReferanceJob, row 1 (the one job, after the add slot) shows
        // actionImageView, and tapping it drops the list to 1 item and the backend to 0 jobs.
        click(R.id.ivUpdateReferanceJob)
        row(R.id.referenceJobRecyclerView, 1).findViewById<View>(R.id.actionImageView).performClick()
        waitFor { view<androidx.recyclerview.widget.RecyclerView>(R.id.referenceJobRecyclerView).adapter!!.itemCount == 1 }
        assertEquals(0, profile()["ReferenceJobs"].asJsonArray.size())
    }

    @Test
    fun checkReferencePhotoStatus() {
        openProfile {
            // The first job is approved before the second is added, so row 0 is the add slot, row
            // 1 the approved job and row 2 the pending one.
            smPost("serviceman/ReferenceJobs/Add", refJob); BackendServer.approveReferenceJobs(phone)
            smPost("serviceman/ReferenceJobs/Add", refJob)
        }
        row(R.id.referenceJobRecyclerView, 2).findViewById<View>(R.id.imageView).performClick()
        assertTrue(dialogTexts().toString(), "Görseliniz değerlendirme aşamasındadır." in dialogTexts())
        // the approved one shows without the pending mark and opens in full
        val approved = row(R.id.referenceJobRecyclerView, 1)
        assertEquals(View.GONE, approved.findViewById<View>(R.id.infoImageView).visibility)
        approved.findViewById<View>(R.id.imageView).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ImageShowDialog)
    }

    @Test
    fun readAllMyComments() {
        // Five comments, all scored 4, with texts "Yorum 0" to "Yorum 4". Row 0 opens "Yorum 4",
        // so the newest comment comes first.
        openProfile { seedComments(5) }
        row(R.id.rvComments, 0).performClick()
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Yorum 4"))
        click(R.id.tvShowAll)
        waitFor { current() is CommentFragment }
        assertTrue(texts(current().requireView()).containsAll(listOf("Usta Yorumları", "Yorum 4", "Yorum 3")))
    }

    @Test
    fun removeRejectedCertificate() {
        openProfile {
            smPost("serviceman/Certificate/Add", mapOf("IdentityNumber" to "10000000146", "Image" to photo))
            BackendServer.review(phone, 4, "Belge okunamıyor")
        }
        // After this review, tapping the certificate opens a dialog with the given reason, and its
        // tvDone removes the certificate from the backend.
        row(R.id.rvCertificate, 0).performClick()
        assertEquals(listOf("Ret Nedeni", "Belge okunamıyor", "VAZGEÇ", "SERTİFİKAYI KALDIR"), dialogTexts())
        dialogClick(R.id.tvDone)
        waitFor { profile()["Certificates"].asJsonArray.size() == 0 }
    }
}
