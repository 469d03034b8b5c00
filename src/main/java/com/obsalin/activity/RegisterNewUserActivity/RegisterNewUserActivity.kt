/*
 * Collects a phone number and password for a new account, checks them, and passes a Customer on to
 * the details screen. onCreateFinished reads whether the flow is for a customer and fills the
 * phone from a saved customer. initListeners wires the clicks, the agreement switches, a server
 * check of the phone on focus loss and a live password length check. Agreement switches open a
 * dialog through showSignupAgreement, which loads contracts once into currentContracts and lets
 * showAgreementDialog set the accepted flag and the switch together. continueToRegisterDetails
 * asks the server about the phone, then checks the phone, password and both agreements in order
 * before copying the inputs into user and navigating.
 */
package com.obsalin.activity.RegisterNewUserActivity

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.suke.widget.SwitchButton
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.SignupAgreementDialog.SignupAgreementDialog2
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.CurrentContracts
import com.obsalin.model.Customer
import com.obsalin.model.PhoneControlResponse
import com.obsalin.utils.IDataListener
import com.obsalin.utils.InputValidator
import com.obsalin.utils.StringTools
import com.obsalin.utils.extension.phoneFormat
import kotlinx.android.synthetic.main.activity_register_new_user.*

class RegisterNewUserActivity : BaseActivity(), View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    // The Customer being built. setInputs sets it from saved preferences or a blank Customer,
    // phone control and the inputs fill it, and it is then handed to the details screen. Reads
    // through !! throw if setInputs has not run.
    private var user: Customer? = null
    // Read from the intent and false when the extra is missing. It decides whether the campaign
    // code field is shown and copied, which agreements endpoint is called, and which event name is
    // logged.
    private var isCustomer: Boolean = false

    // These become true only when the agreement dialog closes with acceptance, so a switch turned
    // on alone does not count. continueToRegisterDetails needs both the switch and its flag.
    var isSignupAgreementAccepted = false
    var isProtectionOfPersonalDataAccepted = false

    // Remembers the last keyboard state, so the form scrolls once when the keyboard opens and once
    // when it closes, not on every callback.
    private var isKeyboardOpened = false
    // Kept in step with the password field by checkPassword. It is true when the text has at least
    // 8 characters.
    private var isPasswordOk = false

    // Contracts cached after the first non-null load, so later agreement taps reuse them without
    // another request. Holds customer or serviceman contracts depending on isCustomer.
    private var currentContracts: CurrentContracts? = null

    override fun onCreateFinished(savedInstance: Bundle?) {
        isCustomer = intent.getBooleanExtra("isCustomer", false)

        etPhone.phoneFormat()
        setInputs()
        // The campaign code field is visible only in the customer flow, and only then is its text
        // copied into user.
        if (isCustomer) {
            tilCampaignCode.visibility = View.VISIBLE
        } else {
            tilCampaignCode.visibility = View.GONE
        }
    }

    override fun initListeners() {
        llBack.setOnClickListener(this)
        rlCreateUser.setOnClickListener(this)
        ivShowPassword.setOnClickListener(this)
        swtSignupAgreement.setOnCheckedChangeListener(this)
        swtProtectionOfPersonalData.setOnCheckedChangeListener(this)
        swtAllowedToCommunicate.setOnCheckedChangeListener(this)
        tvSignupAgreement.setOnClickListener(this)

        //italic olarak kendi halini alması için
        InputValidator.setHintItalicOnFocus(tilPassword, this)

        // Both tappable parts of the data protection text open the dialog under their own type but
        // drive the same switch. showAgreementDialog maps both types to
        // isProtectionOfPersonalDataAccepted.
        val clickableSpanRiza = object : ClickableSpan() {
            override fun onClick(textView: View) {
                showSignupAgreement("Rıza_Metnini", swtProtectionOfPersonalData)
            }
        }
        val clickableSpanAydinlatma = object : ClickableSpan() {
            override fun onClick(textView: View) {
                showSignupAgreement("Aydınlatma_Metnini", swtProtectionOfPersonalData)
            }
        }

        val clickableSpanHizmetSoz = object : ClickableSpan() {
            override fun onClick(textView: View) {

            }
        }

        val wordToSpan_2 = SpannableString("Üyelik Sözleşmesini okudum, kabul ediyorum.*")

        wordToSpan_2.setSpan(clickableSpanHizmetSoz, 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvSignupAgreement.text = wordToSpan_2
        tvSignupAgreement.movementMethod = LinkMovementMethod.getInstance()

        val wordToSpan = SpannableString(resources.getString(R.string.enlightment_text))
        // Span offsets are fixed character positions in the enlightment_text resource, with
        // exclusive ends. Changing that string's wording means updating 38..57 and 60..73 to
        // match.
        wordToSpan.setSpan(clickableSpanAydinlatma, 38, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        wordToSpan.setSpan(clickableSpanRiza, 60, 73, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvProtectionOfPersonalData.text = wordToSpan
        // LinkMovementMethod is what routes taps on a ClickableSpan to its onClick. Without it the
        // spans are drawn but cannot be tapped.
        tvProtectionOfPersonalData.movementMethod = LinkMovementMethod.getInstance()

        // When the field loses focus, an empty field gets the black font back, and only a value of
        // 15 or more characters is sent for a server check. When it gains focus, the label
        // switches to italic.
        etPhone.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (etPhone.text.toString().isEmpty()) {
                        tilPhone.typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf")
                    }

                    if (etPhone.text.toString().length >= 15) {
                        registerNewUserController.phoneControl(InputValidator.unformatPhoneNumber(etPhone.text.toString()), object : IDataListener<PhoneControlResponse> {

                            override fun onDataLoaded(phoneControlResponse: PhoneControlResponse) {
                                // A messageType of 0 is treated as a rejected number and tints the
                                // field not_valid. Any other value stores the unformatted number
                                // in client preferences and restores a black tint.
                                if (phoneControlResponse.messageType != 0) {
                                    AppcentApplication.clientPreferences.phoneNumber = InputValidator.unformatPhoneNumber(etPhone.text.toString())
                                    val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(this@RegisterNewUserActivity, R.color.black))
                                    ViewCompat.setBackgroundTintList(etPhone, colorStateList)

                                } else {
                                    val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(this@RegisterNewUserActivity, R.color.not_valid))
                                    ViewCompat.setBackgroundTintList(etPhone, colorStateList)
                                }
                            }
                        })
                    }
                } else {
                    tilPhone.typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf")
                }
            }
        })

        // Scroll the form when the keyboard opens or closes
        isKeyboardOpen(rlCreateUser, object : IDataListener<Boolean> {
            // Gets the keyboard state. It scrolls down only on the first open and back to the top
            // only on the first close after that. For example, a svScroll.bottom of 1600 scrolls
            // to y 800.
            override fun onDataLoaded(isEnable: Boolean) {
                if (isEnable) {
                    if (!isKeyboardOpened) {
                        svScroll.smoothScrollTo(0, (svScroll.bottom / 2))
                    }
                    isKeyboardOpened = true

                } else if (!isEnable) {
                    if (isKeyboardOpened) {
                        isKeyboardOpened = false
                        svScroll.smoothScrollTo(0, 0)
                    }
                }

            }
        })

        etPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(sequence: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, so isPasswordOk and the indicator always match the current text.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                checkPassword()
            }
        })
    }

    // Length is the only rule. With 8 or more characters the icon turns the valid colour, the hint
    // text is struck through and isPasswordOk is set. Fewer characters reverse all three; for
    // example, 7 characters gives not_valid and no strike-through.
    private fun checkPassword() {
        if (etPassword.text.toString().length >= 8) {

            //Karakter sayı
            ivPasswordValidationCharacterCount.clearColorFilter()
            ivPasswordValidationCharacterCount.setColorFilter(ContextCompat.getColor(this, R.color.valid), PorterDuff.Mode.MULTIPLY)
            tvPasswordValidationCharacterCount.paintFlags = tvPasswordValidationCharacterCount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            isPasswordOk = true
        } else {

            //Karakter sayı
            ivPasswordValidationCharacterCount.clearColorFilter()
            ivPasswordValidationCharacterCount.setColorFilter(ContextCompat.getColor(this, R.color.not_valid), PorterDuff.Mode.MULTIPLY)
            // Masking with inv() removes only the strike-through bit and leaves the other paint
            // flags as they were.
            tvPasswordValidationCharacterCount.paintFlags = tvPasswordValidationCharacterCount.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            isPasswordOk = false
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_register_new_user
    }

    override fun onClick(id: View?) {
        when (id!!.id) {
            R.id.llBack -> {
                finish()
            }

            R.id.rlCreateUser -> {
                continueToRegisterDetails()
            }

            // The icon is chosen after toggling. A null transformationMethod means the password
            // now shows as plain text, so the hide icon is offered.
            R.id.ivShowPassword -> {
                InputValidator.showOrHidePasswordText(etPassword)

                if (etPassword.transformationMethod == null) {
                    ivShowPassword.setImageResource(R.drawable.ic_hide)
                } else {
                    ivShowPassword.setImageResource(R.drawable.ic_eye)
                }
            }

            R.id.tvSignupAgreement -> {
                showSignupAgreement("signupAgreement", swtSignupAgreement)
            }

            R.id.tvProtectionOfPersonalData -> {
                showSignupAgreement("protectionOfPersonalData", swtProtectionOfPersonalData)
            }
        }
    }

    // Turning an agreement switch on without an earlier acceptance opens the dialog rather than
    // accepting. Turning it off drops the acceptance. When showAgreementDialog turns the switch on
    // after acceptance, the flag is already true, so this listener does not reopen the dialog.
    override fun onCheckedChanged(id: SwitchButton?, isChecked: Boolean) {
        when (id!!.id) {
            R.id.swtAllowedToCommunicate -> {
                // Stored directly on user, so the choice travels to the details screen with the
                // other fields.
                user!!.allowedToCommunicate = isChecked
            }

            R.id.swtSignupAgreement -> {
                if (isChecked && !isSignupAgreementAccepted) {
                    showSignupAgreement("signupAgreement", swtSignupAgreement)
                } else if (!isChecked) {
                    // Switching off clears the accepted flag.
                    isSignupAgreementAccepted = false
                }
            }

            R.id.swtProtectionOfPersonalData -> {
                if (isChecked && !isProtectionOfPersonalDataAccepted) {
                    showSignupAgreement("protectionOfPersonalData", swtProtectionOfPersonalData)
                } else if (!isChecked) {
                    isProtectionOfPersonalDataAccepted = false
                }
            }
        }
    }

    // Prefills from a saved customer when one exists and reuses that object. Otherwise it starts
    // from a Customer with fixed constructor arguments, whose phone, password and other fields
    // continueToRegisterDetails fills later.
    private fun setInputs() {
        if (AppcentApplication.clientPreferences.customer != null) {
            user = AppcentApplication.clientPreferences.customer

            // Only a non-empty saved number is shown, and the label switches to italic to match a
            // filled field.
            if (!user?.phoneNumber.isNullOrEmpty()) {
                etPhone.setText(StringTools.formatPhoneNumberForEdittext(user?.phoneNumber!!))
                tilPhone.typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf")
            }

        } else {
            user = Customer("", "", "", "", "U2tto5SMPfg=", "", "", "", false, "", "", "", "", "", "", "", "")
        }


    }

    // Empty fields are rejected locally before any request is made. The server check runs next,
    // and only a messageType other than 0 goes on to the local checks. Those stop at the first
    // failure, in this order: phone format, password length, signup agreement, data protection.
    private fun continueToRegisterDetails() {
        val cost = etPhone.text.toString().length

        if (cost == 0) {
            registerNewUserController.showFailToast("Telefon numaranızı giriniz.")
            return
        }

        val cost2 = etPassword.text.toString().length

        if (cost2 == 0) {
            registerNewUserController.showFailToast("Şifrenizi giriniz.")
            return
        }

        registerNewUserController.phoneControl(InputValidator.unformatPhoneNumber(etPhone.text.toString()), object : IDataListener<PhoneControlResponse> {

            override fun onDataLoaded(phoneControlResponse: PhoneControlResponse) {
                if (phoneControlResponse.messageType != 0) {
                    // Type 2 carries known profile data. Each non-empty field overwrites the
                    // matching user field so the details screen opens prefilled, while empty ones
                    // leave the existing values.
                    if (phoneControlResponse.messageType == 2) {
                        if (!phoneControlResponse.firstName.isNullOrEmpty()) {
                            user!!.firstName = phoneControlResponse.firstName
                        }
                        if (!phoneControlResponse.lastName.isNullOrEmpty()) {
                            user!!.lastName = phoneControlResponse.lastName
                        }
                        if (!phoneControlResponse.birthDate.isNullOrEmpty()) {
                            user!!.birthDate = phoneControlResponse.birthDate
                        }
                        if (!phoneControlResponse.email.isNullOrEmpty()) {
                            user!!.email = phoneControlResponse.email
                        }
                    }

                    val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(this@RegisterNewUserActivity, R.color.black))
                    ViewCompat.setBackgroundTintList(etPhone, colorStateList)

                    // The format is checked on the unformatted number, the same form that is sent
                    // to phoneControl and stored in user.
                    if (!InputValidator.isCellPhoneNumberValid(InputValidator.unformatPhoneNumber(etPhone.text.toString()))) {
                        registerNewUserController.showWarningToast("Lütfen geçerli bir telefon numarası giriniz")
                        return
                    }
                    if (!isPasswordOk) {
                        registerNewUserController.showWarningToast("Lütfen geçerli bir şifre giriniz")
                        return
                    }
                    // Both the switch and the flag set by the dialog must be true. A switch turned
                    // on by the user without an accepted dialog still blocks here.
                    if (!swtSignupAgreement.isChecked || !isSignupAgreementAccepted) {
                        registerNewUserController.showWarningToast("Üyelik Sözleşmesini kabul etmediniz.")
                        return
                    }
                    if (!swtProtectionOfPersonalData.isChecked || !isProtectionOfPersonalDataAccepted) {
                        registerNewUserController.showWarningToast("Kişisel Verilerin Korunması Politikasını kabul etmediniz.")
                        return
                    }

                    //cell phone confirm event;

                    if (isCustomer) {
                        // Event names differ by flow: the Cs_ prefix for customers and Hm_
                        // otherwise.
                        LogFirebaseEvent("Cs_Start_SignUp_CellAgreement")
                    } else {
                        LogFirebaseEvent("Hm_Start_SignUp_CellAgreement")
                    }

                    if (isCustomer) {
                        user!!.campaignCode = etCampaignCode.text.toString()
                    }
                    user!!.phoneNumber = InputValidator.unformatPhoneNumber(etPhone.text.toString())
                    user!!.password = etPassword.text.toString()

                    NavigationHelper.startRegisterUserDetailsActivity(this@RegisterNewUserActivity, user!!, isCustomer)
                } else {
                    val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(this@RegisterNewUserActivity, R.color.not_valid))
                    ViewCompat.setBackgroundTintList(etPhone, colorStateList)
                }
            }
        })
    }

    // Online, contracts load once for the current flow, from the customer or serviceman
    // agreements, and are cached. A null result is reported as a connection problem and turns the
    // switch off at once. Offline, the same warning is shown and the switch is turned back off
    // after 500 ms.
    private fun showSignupAgreement(agreementType: String, agreementChk: SwitchButton) {
        if (isCustomer) {
            if (RestControllerFactory.isOnline(this@RegisterNewUserActivity)) {
                if (currentContracts == null) {
                    registerNewUserController.getCustomerAgreements(object : IDataListener<CurrentContracts?> {
                        override fun onDataLoaded(currentContracts: CurrentContracts?) {
                            if (currentContracts != null) {
                                this@RegisterNewUserActivity.currentContracts = currentContracts
                                showAgreementDialog(agreementType, agreementChk)
                            } else {
                                registerNewUserController.showWarningToast("Lütfen internet bağlantınızı kontrol ediniz")
                                agreementChk.isChecked = false
                            }
                        }

                    })
                } else {
                    showAgreementDialog(agreementType, agreementChk)

                }
            } else {
                registerNewUserController.showWarningToast("Lütfen internet bağlantınızı kontrol ediniz")
                Handler().postDelayed({ agreementChk.isChecked = false }, 500)

            }
        } else {
            if (RestControllerFactory.isOnline(this@RegisterNewUserActivity)) {
                if (currentContracts == null) {
                    registerNewUserController.getServicemanAgreements(object : IDataListener<CurrentContracts?> {
                        override fun onDataLoaded(currentContracts: CurrentContracts?) {
                            if (currentContracts != null) {
                                this@RegisterNewUserActivity.currentContracts = currentContracts
                                showAgreementDialog(agreementType, agreementChk)
                            } else {
                                registerNewUserController.showWarningToast("Lütfen internet bağlantınızı kontrol ediniz")
                                agreementChk.isChecked = false
                            }
                        }

                    })
                } else {
                    showAgreementDialog(agreementType, agreementChk)
                }
            } else {
                registerNewUserController.showWarningToast("Lütfen internet bağlantınızı kontrol ediniz")
                Handler().postDelayed({ agreementChk.isChecked = false }, 500)

            }
        }
    }

    // Opens the dialog with the cached contracts and does nothing when none are loaded. On cancel,
    // the three data protection types share one flag and signupAgreement has its own. The switch
    // is then set to the dialog's isAccepted, so a refused dialog turns it off.
    private fun showAgreementDialog(agreementType: String, agreementChk: SwitchButton) {
        if (currentContracts != null) {
            val signupAgreementDialog = SignupAgreementDialog2(this, this, agreementType, currentContracts!!.currentContracts, isCustomer)
            signupAgreementDialog.show()
            signupAgreementDialog.setOnCancelListener {
                if (agreementType == "protectionOfPersonalData" || agreementType == "Rıza_Metnini"
                        || agreementType == "Aydınlatma_Metnini") {
                    isProtectionOfPersonalDataAccepted = signupAgreementDialog.isAccepted()
                } else if (agreementType == "signupAgreement") {
                    isSignupAgreementAccepted = signupAgreementDialog.isAccepted()
                }
                // Set after the flags, so the switch's listener sees the acceptance and does not
                // open the dialog again.
                agreementChk.isChecked = signupAgreementDialog.isAccepted()
            }
        }

    }

    // Created during construction with this activity as its argument. Every server call and toast
    // on this screen goes through it.
    var registerNewUserController = RegisterNewUserController(this)

}
