/*
 * Walks customer registration through its screens. First comes step 1 with the phone, password,
 * campaign code and agreement switches, then step 2 with personal details, city and county. Last
 * is the SMS code screen with its timer, resend and change-phone link. The codeScreen helper
 * chains steps 1 and 2 and returns both the details screen and the code screen it opened. Later
 * tests read BackendServer.lastCode to enter the real code. The tests check the server's view with
 * a direct customer/Signin, and BackendServer's outage value is reset in a finally block so one
 * test's failure mode does not leak into others.
 */
package com.obsalin.activity.register

import com.obsalin.AppTest
import com.obsalin.R
import com.obsalin.activity.CodeValidationActivity.CodeValidationActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.RegisterUserDetailsActivity.RegisterUserDetailsActivity
import com.obsalin.model.Customer
import com.suke.widget.SwitchButton
import android.app.Activity
import android.widget.TextView
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets a new phone number so the accounts it creates on BackendServer do not collide.
 */
class RegisterCustomerTest : AppTest() {
    /**
     * Signs in on the server directly, so the tests can see whether the account exists and is
     * verified without going through the UI.
     */
    private fun signin(phone: String) = post("customer/Signin", mapOf("PhoneNumber" to phone, "Password" to PASSWORD))

    /** Steps 1 and 2 filled in: returns the details screen and the code screen it opened. */
    private fun codeScreen(phone: String): Pair<Activity, Activity> {
        // Takes step 1 for a customer with this phone, then fills step 2 and picks the first item
        // of the city and county lists.
        val d = stepOne(true, phone)
        details(d)
        pick(d, R.id.spCity, 1, R.id.etCity)
        pick(d, R.id.spCounties, 1, R.id.etCounty)
        submit(d, R.id.rlContinue)
        return d to next()
    }

    /** Phone, password, campaign code and agreements lead to step 2 with that user. */
    @Test
    fun stepOneLeadsToPersonalDetails() {
        val phone = newPhone()
        val a = openRegister(customer = true)
        a.type(R.id.etPhone, phone)
        a.type(R.id.etPassword, PASSWORD)
        a.type(R.id.etCampaignCode, "KAMPANYA10")
        // Clicking the switch turns on allowedToCommunicate for the user passed to step 2.
        a.click(R.id.swtAllowedToCommunicate)
        agree(a, R.id.swtSignupAgreement, 1)
        agree(a, R.id.swtProtectionOfPersonalData, 2)
        submit(a, R.id.rlCreateUser)
        val details = next()
        assertTrue(details is RegisterUserDetailsActivity)
        // Step 2 receives everything from step 1 as a parcelable Customer under the "user" extra.
        val user = details.intent.getParcelableExtra<Customer>("user")!!
        assertEquals(listOf(phone, PASSWORD, "KAMPANYA10", true),
            listOf(user.phoneNumber, user.password, user.campaignCode, user.allowedToCommunicate))
    }

    /** Each agreement shows its text; the switch is on only after the last Agree. */
    @Test
    fun agreementsShowTheirTextsAndSetTheSwitches() {
        val a = openRegister(customer = true)
        // With every request answered 503, the agreement text cannot load, so a connection toast
        // appears and the switch stays off.
        BackendServer.outage = 503 // texts that can't be had turn the switch back off
        try {
            // Clearing old toasts lets the wait below end only on the toast raised by this click.
            ShadowToast.reset()
            a.click(R.id.swtSignupAgreement)
            waitFor { toast() != null }
            assertEquals("Lütfen internet bağlantınızı kontrol ediniz", toast())
            assertFalse(a.findViewById<SwitchButton>(R.id.swtSignupAgreement).isChecked)
        } finally {
            BackendServer.outage = null
        }
        val signup = agree(a, R.id.swtSignupAgreement, 0)
        assertEquals("Müşteri Üyelik Sözleşmesi", signup.findViewById<TextView>(R.id.tvTitle).text)
        // Closing the agreement with ivClose instead of agreeing leaves its switch off.
        signup.findViewById<android.view.View>(R.id.ivClose).performClick()
        idle()
        assertFalse(a.findViewById<SwitchButton>(R.id.swtSignupAgreement).isChecked)

        val kvkk = agree(a, R.id.swtProtectionOfPersonalData, 1)
        assertEquals("Kvk Koçtaş Açık Rıza Metni Obsalin Üyeliği", kvkk.findViewById<TextView>(R.id.tvTitle).text)
        // Agreeing with rlAgree turns the matching switch on after the main looper runs.
        kvkk.findViewById<android.view.View>(R.id.rlAgree).performClick()
        idle()
        assertTrue(a.findViewById<SwitchButton>(R.id.swtProtectionOfPersonalData).isChecked)
        agree(a, R.id.swtSignupAgreement, 1)
        assertTrue(a.findViewById<SwitchButton>(R.id.swtSignupAgreement).isChecked)
    }

    /** Personal details, city and county sign the customer up and open the 6-digit code screen. */
    @Test
    fun personalDetailsSignUpAndOpenTheCodeScreen() {
        val phone = newPhone()
        val (d, code) = codeScreen(phone)
        assertTrue(code is CodeValidationActivity)
        assertEquals("Ayşe", d.findViewById<TextView>(R.id.etName).text.toString())
        assertEquals("Aktivasyon", code.findViewById<TextView>(R.id.tvTitle).text)
        // The code is sent after the code screen opens, so the test waits until BackendServer has
        // recorded it.
        waitFor { BackendServer.lastCode(phone) != null }
        assertEquals(6, BackendServer.lastCode(phone)!!.length)
        // The account exists before verification, but the server refuses sign-in until the phone
        // is verified.
        assertEquals("Telefon numaranız doğrulanmamış.", signin(phone)["Message"].asString)
    }

    /** The SMS code activates the account and opens the customer main page as a member. */
    @Test
    fun smsCodeActivatesTheCustomer() {
        val phone = newPhone()
        val code = codeScreen(phone).second
        waitFor { BackendServer.lastCode(phone) != null }
        // Entering the recorded code verifies the phone and opens the customer main page as a
        // member.
        code.enterCode(BackendServer.lastCode(phone)!!)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(next() is CustomerMainPageActivity)
        assertFalse(com.obsalin.AppcentApplication.clientPreferences.isCustomerGuest)
        assertEquals("Giriş başarılı.", signin(phone)["Message"].asString)
    }

    /** Step 1's checks in the code's order: empty fields, the server's phone check, password length, agreements. */
    @Test
    fun stepOneRefusesMissingOrBadInput() {
        val a = openRegister(customer = true)
        // Compares with the latest toast, or with the next started intent when there is no toast,
        // so a screen opening in place of a refusal fails with a readable message.
        fun expect(message: String) { submit(a, R.id.rlCreateUser); assertEquals(message, toast() ?: shadowOf(app).peekNextStartedActivity().toString()) }
        expect("Telefon numaranızı giriniz.")
        // A five-digit phone passes the empty check but fails the server's phone check once a
        // password is present.
        a.type(R.id.etPhone, "53212")
        expect("Şifrenizi giriniz.")
        a.type(R.id.etPassword, "kisa")
        // With both the phone and the password bad, the phone message wins, which fixes the order
        // of the checks.
        expect("Lütfen geçerli bir telefon numarası giriniz.")
        a.type(R.id.etPhone, newPhone())
        // A valid phone with the four-letter password fails only the length check.
        expect("Lütfen geçerli bir şifre giriniz")
        a.type(R.id.etPassword, PASSWORD)
        expect("Üyelik Sözleşmesini kabul etmediniz.")
        agree(a, R.id.swtSignupAgreement, 1)
        // Accepting the membership agreement moves the refusal on to the personal-data agreement;
        // no screen is started at any point.
        expect("Kişisel Verilerin Korunması Politikasını kabul etmediniz.")
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    /** Step 2's rules, stopping at the first broken one: names, birthday (18+), city, county, e-mail. */
    @Test
    fun personalDetailsRules() {
        val d = stepOne(true, newPhone())
        // Defaults are valid names, so each call breaks exactly one rule and shows the first
        // message it reaches.
        fun expect(message: String, name: String = "Ayşe", surname: String = "Yılmaz") {
            d.type(R.id.etName, name); d.type(R.id.etSurname, surname)
            d.click(R.id.rlContinue)
            assertEquals(message, toast())
        }
        expect("Lütfen geçerli bir isim giriniz.", name = "deneme")
        expect("Lütfen geçerli bir isim giriniz.", name = "Ayşe2")
        expect("Adınızı en az 2 harf giriniz.", name = "A")
        expect("Adınız 'Ğ' harfi ile başlayamaz.", name = "Ğani")
        // Three a's follow each other in "Sinaaan".
        expect("Adınızda 3 veya daha fazla aynı harf yan yana bulunmamalıdır.", name = "Sinaaan")
        // "Naiar" has the vowels a, i, a in a row, three in all.
        expect("Adınızda 3 veya daha fazla sesli harf yan yana bulunmamalıdır.", name = "Naiar")
        // "Marktsa" has r, k, t, s in a row, four consonants.
        expect("Adınızda 4 veya daha fazla sessiz harf yan yana bulunmamalıdır.", name = "Marktsa")
        expect("Soyadınızı en az 2 harf giriniz.", surname = "Y")
        expect("Doğum tarihi giriniz.")
        // Focusing the birthday field opens a DatePickerDialog.
        d.findViewById<android.widget.EditText>(R.id.etBirthday).requestFocus()
        val picker = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        val eighteen = java.util.Calendar.getInstance().apply { add(java.util.Calendar.YEAR, -18) }.timeInMillis
        // The picker's latest date is within a minute of today less 18 years, so the picker stops
        // younger users from being chosen.
        assertTrue(Math.abs(picker.datePicker.maxDate - eighteen) < 60_000)
        // The month argument is zero-based, so 4 appears as 05 in the year.month.day text.
        picker.updateDate(1990, 4, 5)
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("1990.05.05", d.findViewById<TextView>(R.id.etBirthday).text.toString())
        expect("Lütfen il seçimi yapınız.")
        // The county field refuses to open until a city is picked.
        d.click(R.id.etCounty)
        assertEquals("Lütfen il seçiniz.", toast())
        pick(d, R.id.spCity, 1, R.id.etCity)
        expect("Lütfen ilçe seçimi yapınız.")
        pick(d, R.id.spCounties, 1, R.id.etCounty)
        // The e-mail is cleared first because step 2 may have filled it in.
        d.type(R.id.etEmail, "")
        expect("E-posta adresinizi giriniz.")
        d.type(R.id.etEmail, "ayse@")
        expect("E-posta adresinizi doğru formatta giriniz.")
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    /** A member's phone: step 1 brings the member's details into step 2, and the signup shows the server's refusal. */
    @Test
    fun knownPhoneIsPrefilledThenRefused() {
        // A user already seeded on the server is brought into step 2 with their own name and
        // e-mail.
        val phone = seedUser(newPhone(), customer = true, firstName = "Zeynep")
        val d = stepOne(true, phone)
        assertEquals("Zeynep", d.findViewById<TextView>(R.id.etName).text.toString())
        assertEquals("$phone@example.com", d.findViewById<TextView>(R.id.etEmail).text.toString())
        // Accepting the picker's default date fills the birthday, so every local check passes and
        // only the server can refuse.
        d.findViewById<android.widget.EditText>(R.id.etBirthday).requestFocus()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        pick(d, R.id.spCity, 1, R.id.etCity)
        pick(d, R.id.spCounties, 1, R.id.etCounty)
        submit(d, R.id.rlContinue)
        assertEquals("Bu telefon numarası ile kayıtlı bir üyelik bulunmaktadır.", toast())
    }

    /** The code screen: empty and wrong codes, the 180 s timer, resend, and changing the phone. */
    @Test
    fun codeScreenChecksTimesOutAndResends() {
        val phone = newPhone()
        val code = codeScreen(phone).second
        waitFor { BackendServer.lastCode(phone) != null }
        val first = BackendServer.lastCode(phone)!!
        // Checking with no code entered is refused before anything reaches the server.
        code.click(R.id.rlCheck)
        assertEquals("Aktivasyon kodunu girmeniz gerekmektedir.", toast())
        ShadowToast.reset()
        // The wrong code is picked so it never equals the one sent.
        code.enterCode(if (first == "111111") "222222" else "111111")
        waitFor { toast() != null }
        assertEquals("Doğrulama kodu hatalı.", toast())
        val resend = code.findViewById<TextView>(R.id.tvSendAgain)
        // Resend stays disabled while the 180-second timer runs.
        assertFalse(resend.isEnabled)
        // Moving the main looper 181 seconds ahead, one past the timer, enables resend and makes
        // the first code expire.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181))
        assertTrue(resend.isEnabled)
        code.enterCode(first)
        // Even the correct code is refused once the timer has run out.
        assertEquals("Aktivasyon kodunun süresi doldu, lütfen tekrar alınız.", toast())
        submit(code, R.id.tvSendAgain)
        assertEquals("Aktivasyon kodu gönderildi", toast())
        // Sending again restarts the timer, so resend is disabled again, and the newly recorded
        // code is the one that works.
        assertFalse(resend.isEnabled)
        code.enterCode(BackendServer.lastCode(phone)!!)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(next() is CustomerMainPageActivity)
        // The change-phone link goes back to the registration screen.
        code.click(R.id.tvChangePhone)
        assertTrue(next() is com.obsalin.activity.RegisterNewUserActivity.RegisterNewUserActivity)
    }
}
