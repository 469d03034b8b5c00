/*
 * Robolectric tests of a serviceman's profile edits: certificates with their ID-number check,
 * service categories and service areas, each with its selection limits. Tests open the profile,
 * tap into the edit screen, tick or untick nested rows through choose(), save, and compare toasts,
 * dialog texts and the stored profile. The limit tests tick items up to the cap, then untick
 * everything so that save is refused, and finally check that the profile kept its seeded values.
 */
package com.obsalin.serviceman.profile

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.obsalin.R
import com.obsalin.fragment.serviceman.profile.ServicemanProfileFragment.ServicemanProfileFragment
import com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanAddCertificateFragment.ServicemanAddCertificateFragment
import com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanCertificateFragment.ServicemanCertificateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Jobs 25-28: certificates, service categories and service areas, with their rules. */
class ServicemanProfileEditTest : ServicemanProfileScreens() {
    /**
     * Request body for adding a certificate, with a valid ID number and the base class's photo.
     */
    private val cert = mapOf("IdentityNumber" to "10000000146", "Image" to photo)

    /** The sub-row [sub] of the expandable row [position] in the list [list] (categories or cities). */
    private fun choose(list: Int, container: Int, position: Int, sub: Int) {
        // Taps child [sub] of the [container] layout inside row [position]; tapping again unticks
        // it.
        row(list, position).findViewById<ViewGroup>(container).getChildAt(sub).performClick()
    }

    @Test
    fun manageCertificates() {
        // Before the screen opens, a certificate is added and reviewed with 4 and a reason, and
        // the list then shows it as "Reddedildi".
        openProfile { smPost("serviceman/Certificate/Add", cert); BackendServer.review(phone, 4, "Belge okunamıyor") }
        click(R.id.ivAddCertificate)
        waitFor { current() is ServicemanCertificateFragment && texts(current().requireView()).contains("Reddedildi") }
        row(R.id.rvCertificate, 0).findViewById<View>(R.id.rlRemove).performClick()
        // The delete asks for confirmation first.
        assertEquals(listOf("Uyarı", "Sertifikanız silinsin mi?", "Vazgeç", "Evet"), dialogTexts().map { it.trim() })
        dialogClick(R.id.tvDone)
        // The certificate is gone from the backend before the list is checked.
        waitFor { profile()["Certificates"].asJsonArray.size() == 0 }
        waitFor { !texts(current().requireView()).contains("Reddedildi") }
    }

    /** Opens the certificate form with a photo taken. */
    private fun openCertificateForm() {
        openProfile()
        click(R.id.ivAddCertificate)
        waitFor { current() is ServicemanCertificateFragment }
        click(R.id.llAddCertificate)
        // Choosing the camera and taking a photo opens the certificate form.
        dialogClick(R.id.flTakePhoto); takePhoto()
        waitFor { current() is ServicemanAddCertificateFragment }
    }

    @Test
    fun addCertificate() {
        openCertificateForm()
        view<EditText>(R.id.etTcNo).setText("10000000146")
        click(R.id.rlNext)
        // The confirmation dialog repeats the typed number for the user to check.
        assertTrue(dialogTexts().toString(), dialogTexts()[1].contains("10000000146"))
        dialogClick(R.id.tvDone)
        waitFor { "Sertifikanız onaya gönderilmiştir." in dialogTexts() }
        dialogClick(R.id.tvDone)
        waitFor { current() is ServicemanCertificateFragment }
        assertEquals("10000000146", profile()["Certificates"].asJsonArray[0].asJsonObject["IdentityNumber"].asString)
    }

    @Test
    fun idNumberRule() {
        openCertificateForm()
        // One digit short, the valid number with its last digit off by one, and a leading zero;
        // each must show the error row.
        for (wrong in listOf("1000000014", "10000000145", "00000000146")) {
            view<EditText>(R.id.etTcNo).setText(wrong)
            click(R.id.rlNext)
            assertEquals(wrong, View.VISIBLE, view<View>(R.id.llWrongTc).visibility)
        }
        view<EditText>(R.id.etTcNo).setText("10000000146")
        click(R.id.rlNext)
        assertEquals(View.GONE, view<View>(R.id.llWrongTc).visibility)
        // The valid number only opens the confirmation, which is not accepted, so nothing is
        // stored.
        assertEquals(0, profile()["Certificates"].asJsonArray.size())
    }

    @Test
    fun updateServiceCategories() {
        openProfile()
        click(R.id.ivUpdateService)
        choose(R.id.rvService, R.id.llSubCatContainer, 1, 0) // Elektrik Tesisatı
        click(R.id.rlSave)
        waitFor { "Hizmet vermek istediğiniz kategoriler güncellendi!" in dialogTexts() }
        dialogClick(R.id.tvDone)
        waitFor { current() is ServicemanProfileFragment }
        // The new sub-category is added to the one the profile already held.
        assertEquals(listOf("Ab1Cd2Ef3Gh=", "Rq4Po5Nm6Lk="), profile()["Services"].asJsonArray.map { it.asString })
        waitFor { view<TextView>(R.id.tvServices).text.toString() == "Elektrik | Tadilat" }
    }

    @Test
    fun categoryLimits() {
        openProfile()
        click(R.id.ivUpdateService)
        // With the seeded group 0, groups 1..3 make four groups, and a fifth is refused with a
        // toast.
        for (group in 1..3) choose(R.id.rvService, R.id.llSubCatContainer, group, 0)
        choose(R.id.rvService, R.id.llSubCatContainer, 4, 0) // a fifth group: Bahçe
        assertEquals("En fazla 4 ana kategori seçilebilir.", ShadowToast.getTextOfLatestToast())
        // Unticks all four, so the save below has no category.
        for (group in 0..3) choose(R.id.rvService, R.id.llSubCatContainer, group, 0)
        click(R.id.rlSave)
        assertEquals("Lütfen en az bir kategori seçiniz.", ShadowToast.getTextOfLatestToast())
        // The refused save leaves the seeded category as it was.
        assertEquals(listOf("Ab1Cd2Ef3Gh="), profile()["Services"].asJsonArray.map { it.asString })
    }

    @Test
    fun updateServiceAreas() {
        openProfile()
        click(R.id.ivUpdateCounty)
        choose(R.id.rvCityList, R.id.llCountyContainer, 1, 0) // Ankara / Çankaya
        click(R.id.rlSave)
        waitFor { "Hizmet bölgesi yenilendi!" in dialogTexts() }
        dialogClick(R.id.tvDone)
        waitFor { current() is ServicemanProfileFragment }
        // The new county is added to the seeded one.
        assertEquals(listOf("Wm1Zq0rT5xA=", "Tg3Rf5Ed7Ws="), profile()["Counties"].asJsonArray.map { it.asString })
    }

    @Test
    fun areaLimits() {
        openProfile()
        click(R.id.ivUpdateCounty)
        // With the seeded city in row 0, a second city is allowed and a third is refused.
        choose(R.id.rvCityList, R.id.llCountyContainer, 1, 0) // a second city
        choose(R.id.rvCityList, R.id.llCountyContainer, 2, 0) // a third city
        assertEquals("En fazla 2 il seçilebilir.", ShadowToast.getTextOfLatestToast())
        for (county in 1..5) choose(R.id.rvCityList, R.id.llCountyContainer, 0, county) // 7 counties
        // Seven counties are ticked, and an eighth is refused.
        choose(R.id.rvCityList, R.id.llCountyContainer, 0, 6)
        assertEquals("En fazla 7 ilçe seçilebilir.", ShadowToast.getTextOfLatestToast())
        // Unticks every county in both cities, so the save below is refused.
        for (county in 0..5) choose(R.id.rvCityList, R.id.llCountyContainer, 0, county)
        choose(R.id.rvCityList, R.id.llCountyContainer, 1, 0)
        click(R.id.rlSave)
        assertEquals("Lütfen en az bir ilçe seçiniz.", ShadowToast.getTextOfLatestToast())
        // The refused save leaves the seeded county as it was.
        assertEquals(listOf("Wm1Zq0rT5xA="), profile()["Counties"].asJsonArray.map { it.asString })
    }
}
