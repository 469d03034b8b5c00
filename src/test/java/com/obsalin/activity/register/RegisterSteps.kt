package com.obsalin.activity.register

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppTest
import com.obsalin.R
import com.obsalin.activity.CampaignActivity.CampaignActivity
import com.obsalin.activity.TutorialActivity.TutorialActivity
import com.obsalin.activity.RegisterNewUserActivity.RegisterNewUserActivity
import com.obsalin.dialog.SignupAgreementDialog.SignupAgreementDialog2
import com.ralrirel.devs.pincodeview.PinCodeView
import com.suke.widget.SwitchButton
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/* The registration screens' steps as a user takes them, shared by the Register tests. */

fun Activity.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun toast(): String? = ShadowToast.getTextOfLatestToast()
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Clicks [id] and waits for the toast or the next screen the backend's answer brings. */
fun AppTest.submit(a: Activity, id: Int) {
    ShadowToast.reset()
    a.click(id)
    waitFor { toast() != null || shadowOf(app).peekNextStartedActivity() != null }
}

/**
 * From the launcher to registration step 1: a customer as a guest (campaign, tutorial, main page,
 * then the profile tab opens the login screen), a serviceman through the tutorial's skip.
 */
fun AppTest.openRegister(customer: Boolean): RegisterNewUserActivity {
    // the guest search page asks for the location: the user has allowed it
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val selection = launch()
    if (customer) {
        selection.click(R.id.rlCustomer)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        var screen = next()
        if (screen is CampaignActivity) { // the first time: campaign card, then the tutorial's two pages
            screen.click(R.id.rlStart)
            val tutorial = next()
            tutorial.click(R.id.rlStart)
            tutorial.click(R.id.rlStart)
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            screen = next()
        }
        screen.findViewById<BottomNavigationView>(R.id.bnCustomer).selectedItemId = R.id.action_customer_profile
    } else {
        selection.click(R.id.rlServiceman)
        val screen = next()
        if (screen !is TutorialActivity) return (screen.apply { click(R.id.rlRegisterForm) }).let { next() as RegisterNewUserActivity }
        screen.click(R.id.tvRightText)
    }
    next().click(R.id.rlRegisterForm)
    return next() as RegisterNewUserActivity
}

/** Turns an agreement switch on and taps Agree [agrees] times in the dialog it opens. */
fun AppTest.agree(a: Activity, switchId: Int, agrees: Int): SignupAgreementDialog2 {
    a.click(switchId)
    waitFor { (ShadowDialog.getLatestDialog() as? SignupAgreementDialog2)?.isShowing == true }
    val dialog = ShadowDialog.getLatestDialog() as SignupAgreementDialog2
    repeat(agrees) { dialog.findViewById<View>(R.id.rlAgree).performClick() }
    idle()
    return dialog
}

/** Step 1 filled in and both agreements accepted: returns the step-2 screen. */
fun AppTest.stepOne(customer: Boolean, phone: String): Activity {
    val a = openRegister(customer)
    a.type(R.id.etPhone, phone)
    a.type(R.id.etPassword, AppTest.PASSWORD)
    agree(a, R.id.swtSignupAgreement, 1)
    agree(a, R.id.swtProtectionOfPersonalData, 2)
    submit(a, R.id.rlCreateUser)
    return next()
}

/** Picks row [position] of a spinner as the user does, and lets the screen react. */
fun AppTest.pick(a: Activity, spinnerId: Int, position: Int, fieldId: Int) {
    settle()
    waitFor { (a.findViewById<Spinner>(spinnerId).adapter?.count ?: 0) > position }
    a.findViewById<Spinner>(spinnerId).setSelection(position)
    waitFor { a.findViewById<EditText>(fieldId).text.isNotEmpty() }
}

/** Types the name fields and e-mail and picks a birthday in the date picker. */
fun AppTest.details(a: Activity, name: String = "ayşe", surname: String = "yılmaz", email: String = "ayse@example.com") {
    a.type(R.id.etName, name)
    a.type(R.id.etSurname, surname)
    a.type(R.id.etEmail, email)
    a.findViewById<EditText>(R.id.etBirthday).requestFocus()
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    picker.updateDate(1990, 4, 5)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** Types [code] into the visible PIN box of the code screen. */
fun Activity.enterCode(code: String) {
    val pin = listOf(R.id.pcdVerificationCodeCs, R.id.pcdVerificationCodeSm).map { findViewById<PinCodeView>(it) }
        .first { it.visibility == View.VISIBLE }
    (pin.getChildAt(0) as EditText).setText(code)
}
