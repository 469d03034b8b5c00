/*
 * Drives a serviceman's registration through the real screens under Robolectric against the test
 * backend, from step 1 to the membership-verification page, and checks what each screen shows and
 * what sign-in answers afterwards. The private helpers build on one another in order: stepThree
 * runs steps 1 and 2, codeScreen adds region and services, and registered types the SMS code the
 * backend recorded. pendingLogin skips the screens, sets a serviceman up through direct backend
 * calls, then logs in. Each test starts from its own newPhone number, and every step waits through
 * waitFor before it reads the next screen.
 */
package com.obsalin.activity.register

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.obsalin.AppTest
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CodeValidationActivity.CodeValidationActivity
import com.obsalin.activity.NearStoresActivity.NearStoresActivity
import com.obsalin.activity.RegisterServicemanDetailsActivity.RegisterServicemanDetailsActivity
import com.obsalin.activity.ServicemanActivationActivity.ServicemanActivationActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.activity.ServicemanRegisterServiceSelectionActivity.ServicemanRegisterServiceSelectionActivity
import com.obsalin.activity.SurveyActivity.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation

class RegisterServicemanTest : AppTest() {
    /**
     * The tests read only the reply's "Message" field, whose text changes as the account moves
     * through registration.
     */
    private fun signin(phone: String) = post("Serviceman/SigninV2", mapOf("PhoneNumber" to phone, "Password" to PASSWORD))

    /** Steps 1 and 2 of a serviceman's registration: returns step 3. */
    private fun stepThree(phone: String): Activity {
        // Passing false takes the serviceman path through openRegister; the e-mail is built from
        // the phone, so each registration here uses its own address.
        val d = stepOne(false, phone)
        details(d, email = "$phone@example.com")
        submit(d, R.id.rlContinue)
        // Step 3 is returned only once clientPreferences holds service data, so a caller that
        // opens the categories screen right away does not run before that data is stored.
        return next().also { waitFor { AppcentApplication.clientPreferences.getServiceData() != null } }
    }

    /** On step 3, opens the categories screen, ticks the first sub-category of the first [groups] groups and saves. */
    private fun chooseServices(step3: Activity, groups: Int = 1): ServicemanRegisterServiceSelectionActivity {
        step3.click(R.id.etServiceCategories)
        // The pending request is read before next() so its intent can be handed back to step 3
        // through receiveResult below.
        val request = shadowOf(step3).peekNextStartedActivityForResult()
        val selection = next() as ServicemanRegisterServiceSelectionActivity
        val list = selection.findViewById<RecyclerView>(R.id.rvService)
        // With the default groups = 1, one laid-out row is enough.
        waitFor { list.childCount >= groups }
        for (i in 0 until groups) {
            // Clicking the row first fills its llSubCatContainer, whose first child is then
            // ticked.
            list.getChildAt(i).performClick()
            list.getChildAt(i).findViewById<ViewGroup>(R.id.llSubCatContainer).getChildAt(0).performClick()
        }
        selection.click(R.id.rlClose)
        // The result code is fed back, with null data, only when closing finished the screen; a
        // refused close (nothing ticked) leaves step 3 without a result and the selection screen
        // still open.
        if (selection.isFinishing) shadowOf(step3).receiveResult(request.intent, shadowOf(selection).resultCode, null)
        return selection
    }

    /** Steps 1 to 3: returns the code screen. */
    private fun codeScreen(phone: String): Activity {
        val s3 = stepThree(phone)
        // Each pick takes row 1 and waits for the matching text field to fill; the city must come
        // first, because county and district refuse to open without one.
        pick(s3, R.id.spCity, 1, R.id.etCity)
        pick(s3, R.id.spCounties, 1, R.id.etCounty)
        pick(s3, R.id.spDistrict, 1, R.id.etDistrict)
        chooseServices(s3)
        // Continue on a complete step 3 signs the serviceman up and starts the code screen that
        // next() returns.
        submit(s3, R.id.rlContinue)
        return next()
    }

    /** Steps 1 to 3 and the SMS code: returns the membership-verification page. */
    private fun registered(phone: String): Activity {
        val code = codeScreen(phone)
        // The backend records the code it sends for the phone; waiting for it keeps the non-null
        // assertion below from running before the send lands.
        waitFor { BackendServer.lastCode(phone) != null }
        code.enterCode(BackendServer.lastCode(phone)!!)
        // The verification page is started only after the code is checked, so next() waits until
        // an activity is queued.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return next()
    }

    /** A serviceman who registered and activated by SMS, awaiting verification, with the survey answered [survey]. */
    private fun pendingLogin(survey: String? = null, commercialCard: Boolean = false): Activity {
        val phone = newPhone()
        // Signs up with one service ID and no screens; the reply's Token authorizes the activation
        // and survey calls that follow.
        val token = post("Serviceman/Signup", mapOf("PhoneNumber" to phone, "Password" to PASSWORD, "FirstName" to "Ali",
            "LastName" to "Kaya", "Email" to "$phone@example.com", "ServiceIds" to listOf("Ab1Cd2Ef3Gh=")))["Token"].asString
        post("serviceman/ActivationCode/Send", mapOf("AccessToken" to token))
        // The code is read only after the send call above, since lastCode stays null until a code
        // has been sent for the phone.
        post("serviceman/ActivationCode/Verify", mapOf("AccessToken" to token, "ActivationCode" to BackendServer.lastCode(phone)))
        // A survey string answers the form for service 101 ahead of login; the tests pass
        // "1|2|2|1|" to reach the confirmation dialog and "1|1|2|2|" to reach the failure title.
        survey?.let { post("serviceman/AnswerQuestions", mapOf("AccessToken" to token, "Type" to 2, "ServiceId" to 101, "Answer" to it)) }
        // The card is set on the backend before login, so the page sees it on its first load.
        if (commercialCard) BackendServer.setCommercialCard(phone)
        return login(phone, customer = false)
    }

    /** Waits for the shown dialog titled [title]. */
    private fun dialog(title: String): android.app.Dialog {
        // Only dialogs still showing count, so a dismissed dialog with the same title is not
        // taken; the same search is repeated below because waitFor yields no dialog.
        waitFor(what = "dialog $title") { ShadowDialog.getShownDialogs().any { it.isShowing && title in texts(it.window!!.decorView) } }
        return ShadowDialog.getShownDialogs().first { it.isShowing && title in texts(it.window!!.decorView) }
    }

    /**
     * A pause then resume runs the activity's onResume as a return to the screen would, letting
     * the page act on a result fed back by hand.
     */
    private fun resume(a: Activity) = ShadowInstrumentation.getInstrumentation().run { callActivityOnPause(a); callActivityOnResume(a) }

    /** A serviceman's personal details pass the phone and e-mail check and open step 3. */
    @Test
    fun personalDetailsOpenStepThree() {
        val s3 = stepThree(newPhone())
        // This activity opens only when step 2's submit was accepted.
        assertTrue(s3 is RegisterServicemanDetailsActivity)
    }

    /** Ticked sub-categories come back to step 3 as "groups\nservices". */
    @Test
    fun chosenCategoriesShowOnStepThree() {
        val s3 = stepThree(newPhone())
        chooseServices(s3)
        // With one group, the field shows the first group's name and its first sub-category's
        // name, joined by a newline.
        assertEquals("Tadilat\nBoya Badana", s3.findViewById<TextView>(R.id.etServiceCategories).text.toString())
    }

    /** Region and services sign the serviceman up and open the 5-digit code screen. */
    @Test
    fun stepThreeSignsUpAndOpensTheCodeScreen() {
        val phone = newPhone()
        val code = codeScreen(phone)
        assertTrue(code is CodeValidationActivity)
        // The Sm box is the serviceman variant; enterCode types into whichever of the two PIN
        // boxes is visible.
        assertEquals(View.VISIBLE, code.findViewById<View>(R.id.pcdVerificationCodeSm).visibility)
        waitFor { BackendServer.lastCode(phone) != null }
        assertEquals(5, BackendServer.lastCode(phone)!!.length)
        // Before the code is entered, sign-in already answers with a message, so the account
        // exists but is not yet verified.
        assertEquals("Telefon numaranız doğrulanmamış.", signin(phone)["Message"].asString)
    }

    /** The 5-digit SMS code opens the membership-verification page with its info text. */
    @Test
    fun smsCodeOpensMembershipVerification() {
        val phone = newPhone()
        val page = registered(phone)
        assertTrue(page is ServicemanActivationActivity)
        // The info text fills in after the page's own load; the button text is checked only once
        // it has arrived.
        waitFor { page.findViewById<TextView>(R.id.tvTutorialSubTitle).text.isNotEmpty() }
        assertEquals("Online Kayıt Formu İle Üyeliğinizi Tamamlayın", page.findViewById<TextView>(R.id.tvOpenFormButton).text)
        // After the code, sign-in answers with a different message from the one before it, so the
        // account has moved on a state.
        assertEquals("Üyeliğiniz mağaza onayı beklemektedir.", signin(phone)["Message"].asString)
    }

    /** A serviceman whose Ustakart is on file sees the dialog, and its button opens the main page; a commercial-card holder gets the stores link instead of the form. */
    @Test
    fun ustakartHolderStartsUsingTheApp() {
        // With this survey answered beforehand, the page opens straight onto the confirmation
        // dialog.
        val page = pendingLogin(survey = "1|2|2|1|")
        assertTrue(page is ServicemanActivationActivity)
        val dialog = dialog("Ustakart Kaydınız Yoluyla Obsalin Hesabınızı Doğruladık")
        dialog.findViewById<TextView>(R.id.btn_positive).performClick()
        assertTrue(next() is ServicemanMainPageActivity)
        // A second serviceman with only the commercial card and no survey answers.
        val commercial = pendingLogin(commercialCard = true)
        waitFor { commercial.findViewById<TextView>(R.id.tvTutorialSubTitle).text.isNotEmpty() }
        // The form button is GONE and the nearby-stores link VISIBLE, in the order of the two ids.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.cvOpenFormButton, R.id.tvTutorialOpenNearShops).map { commercial.findViewById<View>(it).visibility })
    }

    /** The online form flags unanswered questions, then sends the answers and grants the card. */
    @Test
    fun onlineFormIsAnsweredAndGrantsTheCard() {
        // No survey and no card, so the page offers the online form.
        val page = pendingLogin()
        waitFor { page.findViewById<TextView>(R.id.tvTutorialSubTitle).text.isNotEmpty() }
        page.click(R.id.cvOpenFormButton)
        // Read before next() so the survey's result can later be delivered to this request's
        // intent.
        val request = shadowOf(page).peekNextStartedActivityForResult()
        val survey = next() as SurveyActivity
        val list = survey.findViewById<RecyclerView>(R.id.rvQuestions)
        // The recycler binds only rows near the screen, so question scrolls to row i, waits for
        // its holder and reads the item view afresh each time, since holders are reused.
        fun question(i: Int): View {
            list.scrollToPosition(i)
            waitFor { list.findViewHolderForAdapterPosition(i) != null }
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        question(1)
        // Saving with nothing answered keeps the survey open and marks unanswered rows; row 0's
        // cvError is the one checked.
        survey.click(R.id.cvSaveSurvey)
        waitFor { question(0).findViewById<View>(R.id.cvError).visibility == View.VISIBLE }
        // Answers 2 for the first question and 1 for the second, after which a save finishes the
        // survey.
        question(0).findViewById<RadioButton>(R.id.rbAnswer2).performClick()
        question(1).findViewById<RadioButton>(R.id.rbAnswer1).performClick()
        survey.click(R.id.cvSaveSurvey)
        waitFor { survey.isFinishing }
        // The survey's result code and intent go back to the page by hand, and the resume that
        // follows lets the page act on them and show the success dialog.
        shadowOf(page).receiveResult(request.intent, shadowOf(survey).resultCode, shadowOf(survey).resultIntent)
        resume(page)
        dialog("Tebrikler!\nUstakart Avantajlarından\nFaydalanmaya Hak Kazandınız")
    }

    /** After a failed form, the stores link lists cities, then a city's stores with hours and the map link. */
    @Test
    fun nearbyStoresAreListedByCity() {
        // This survey leads to the failure title, which offers the nearby-stores link.
        val page = pendingLogin(survey = "1|1|2|2|")
        waitFor { page.findViewById<TextView>(R.id.tvTutorialTitle).text == "Doğrulama Yapılamadı" }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvTutorialOpenNearShops).visibility)
        page.click(R.id.tvTutorialOpenNearShops)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val cities = next()
        val rows = cities.findViewById<RecyclerView>(R.id.rlvNearPlaces)
        // The test backend lists exactly three cities, in this order.
        waitFor { rows.childCount == 3 }
        assertEquals(listOf("Ankara", "İstanbul", "İzmir"), (0 until 3).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvCityName).text.toString() })
        // Row 1 is İstanbul in the order just checked; its stores open in NearStoresActivity.
        rows.getChildAt(1).performClick()
        val stores = next() as NearStoresActivity
        val list = stores.findViewById<ExpandableListView>(R.id.elvNearStores)
        waitFor { list.expandableListAdapter != null }
        // Group 0's first child view is built straight from the adapter, without expanding the
        // group; the null convertView makes the adapter create a new view.
        val store = list.expandableListAdapter.getChildView(0, 0, true, null, list)
        assertTrue(texts(store).containsAll(listOf("Kozyatağı Mah. Değirmen Sok. No:1 Kadıköy/İstanbul", "09:00 - 21:00")))
    }

    /** Step 3 and the categories screen refuse missing choices with the code's messages; a 5th main category is refused. */
    @Test
    fun stepThreeRefusesMissingChoices() {
        val s3 = stepThree(newPhone())
        // expect clicks the given view (continue by default) and compares the latest toast.
        fun expect(message: String, id: Int = R.id.rlContinue) { s3.click(id); assertEquals(message, toast()) }
        expect("İl seçiniz.")
        // County and district each refuse to open before a city is picked, each with its own
        // message.
        expect("Lütfen il seçiniz.", R.id.etCounty)
        expect("Lütfen il ve ilçe seçiniz.", R.id.etDistrict)
        pick(s3, R.id.spCity, 1, R.id.etCity)
        expect("İlçe seçiniz.")
        pick(s3, R.id.spCounties, 1, R.id.etCounty)
        expect("Mahalle seçiniz.")
        pick(s3, R.id.spDistrict, 1, R.id.etDistrict)
        // With the whole region picked, continue is still refused until a service category is
        // chosen.
        expect("En az bir hizmet kategorisi seçmelisiniz.")

        s3.click(R.id.etServiceCategories)
        val selection = next()
        // The refused close leaves the selection screen open, so its list is still used below.
        selection.click(R.id.rlClose)
        assertEquals("En az bir hizmet kategorisi seçmelisiniz.", toast())
        val list = selection.findViewById<RecyclerView>(R.id.rvService)
        // Ticks the first sub-category of rows 0 to 4 without expanding them; the fifth main
        // category is refused, so the last toast is the limit of 4.
        for (i in 0 until 5) {
            list.scrollToPosition(i)
            waitFor { list.findViewHolderForAdapterPosition(i) != null }
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ViewGroup>(R.id.llSubCatContainer).getChildAt(0).performClick()
        }
        assertEquals("En fazla 4 ana kategori seçilebilir.", toast())
    }

    /** Step 2 of a serviceman: an e-mail another member uses is refused with the server's message. */
    @Test
    fun takenEmailIsRefusedOnStepTwo() {
        // The member's address is built from seedUser's result in the same pattern used for the
        // new serviceman below.
        val member = seedUser(newPhone(), customer = true)
        val d = stepOne(false, newPhone())
        details(d, email = "$member@example.com")
        submit(d, R.id.rlContinue)
        assertEquals("Bu e-posta adresi ile kayıtlı bir üyelik bulunmaktadır.", toast())
        // No activity was started, so the refusal keeps the user on step 2.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }
}
