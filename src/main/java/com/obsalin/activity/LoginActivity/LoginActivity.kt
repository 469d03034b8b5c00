/*
 * Signs a user in by phone and password or through Facebook, as either a customer or a serviceman
 * depending on the "isCustomer" intent extra read in onCreateFinished. Clicks funnel into onClick;
 * the login buttons run isInputValidated, then loginToCustomer or loginToServiceman hand the
 * unformatted phone and password to LoginController and turn the returned LoginResultType into
 * navigation, a blocking dialog or an error on the password field. Facebook sign-in starts from
 * onClick, finishes in the callback registered by initLoginWithFacebook, and depends on
 * onActivityResult forwarding results to the shared callbackManager. A keyboard listener swaps the
 * regular login button for a bar pinned to the bottom of the screen while the keyboard is open.
 */
package com.obsalin.activity.LoginActivity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.LoginResultType
import com.obsalin.helper.NavigationHelper
import com.obsalin.utils.IDataListener
import com.obsalin.utils.InputValidator
import com.obsalin.utils.Utils
import com.obsalin.utils.extension.phoneFormat

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    // One instance per activity: the same object is registered with LoginManager in
    // initLoginWithFacebook and receives results in onActivityResult, so both must use this field.
    private val callbackManager = CallbackManager.Factory.create()
    // Results from the controller come back asynchronously through IDataListener callbacks rather
    // than return values.
    private var loginController: LoginController = LoginController(this)
    // Chooses the customer or serviceman path in every branch below; a missing extra leaves it
    // false, which means the serviceman path.
    private var isCustomer = false
    // Only changes which analytics events are logged and never alters navigation.
    private var isFromCustomerProfile: Boolean = false
    // Null until the keyboard first opens; built once, then only shown or hidden.
    private var loginTextView: TextView? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_login
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        isCustomer = intent.getBooleanExtra("isCustomer", false)
        isFromCustomerProfile = intent.getBooleanExtra("isFromCustomerProfile", false)
        // The phone field shows formatted text; the login calls strip that formatting, but
        // forgotten-password navigation passes the text as displayed.
        etPhone.phoneFormat()
        // INVISIBLE keeps the error row's space in the layout; it becomes VISIBLE on failed logins
        // and GONE on the store-activation result.
        llWrongPass.visibility = View.INVISIBLE
        // The password starts masked; ivShowPassword toggles it in onClick.
        etPassword.transformationMethod = PasswordTransformationMethod()
        InputValidator.setHintItalicOnFocus(tilPhone, this)
        InputValidator.setHintItalicOnFocus(tilPassword, this)
        tilPassword.typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf")

        // Only the customer path logs a screen-start event.
        if (isCustomer) LogFirebaseEvent("Cs_Start_Login_Screen")
    }

    override fun initListeners() {
        rlRegisterForm.setOnClickListener(this)
        rlFacebookRegister.setOnClickListener(this)
        tvForgottenPassword.setOnClickListener(this)
        ivShowPassword.setOnClickListener(this)
        tvLogin.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        initLoginWithFacebook()
        // When the listener reports true, the register section, separator and tvLogin are hidden
        // and a full-width bottom bar takes over the login role; false restores them and hides the
        // bar.
        isKeyboardOpen(llLogin, object : IDataListener<Boolean> {
            override fun onDataLoaded(data: Boolean) {
                if (data) {
                    llRegisterButtons.visibility = View.GONE
                    llSeperator.visibility = View.GONE
                    tvLogin.visibility = View.GONE
                    if (loginTextView != null) {
                        loginTextView?.visibility = View.VISIBLE
                    } else {
                        // Created only on the first report of true, so the view and its click
                        // listener are never added to root twice.
                        loginTextView = TextView(this@LoginActivity)
                        // Width matches the parent and height is 48 dp converted to pixels by
                        // Utils.dpToPx, so the bar keeps the same physical size on any screen
                        // density.
                        val layoutParams =
                            RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx(this@LoginActivity, 48)
                            )
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        loginTextView?.layoutParams = layoutParams
                        loginTextView?.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                        loginTextView?.text = "GİRİŞ YAP"
                        loginTextView?.typeface =
                            Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf")
                        loginTextView?.textSize = 15f
                        loginTextView?.gravity = Gravity.CENTER
                        loginTextView?.setTextColor(resources.getColor(R.color.white))
                        root.addView(loginTextView)

                        // Does the same work as the tvLogin branch in onClick but logs no
                        // analytics event.
                        loginTextView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                if (isInputValidated())
                                    if (isCustomer)
                                        loginToCustomer()
                                    else
                                        loginToServiceman()
                            }
                        })
                    }

                } else {
                    // The bar is null if the keyboard has never opened, so there is nothing to
                    // hide yet.
                    if (loginTextView != null)
                        loginTextView?.visibility = View.GONE
                    llRegisterButtons.visibility = View.VISIBLE
                    llSeperator.visibility = View.VISIBLE
                    tvLogin.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Customers arriving from the profile log an extra event before the common signup
            // event; servicemen log two events; both then open registration with the same
            // isCustomer flag.
            R.id.rlRegisterForm -> {
                if (isCustomer) {
                    if (isFromCustomerProfile) LogFirebaseEvent("Cs_Start_Gu_CsProfile_SignUp")
                    LogFirebaseEvent("Cs_Start_SignUp")
                } else {
                    LogFirebaseEvent("Hm_Start_SignUp")
                    LogFirebaseEvent("Hm_Register_New_Member")
                }
                NavigationHelper.startRegisterNewUserActivity(this, isCustomer)
            }
            R.id.rlFacebookRegister -> {
                if (isCustomer) {
                    if (isFromCustomerProfile) LogFirebaseEvent("Cs_Start_Gu_CsProfile_FbButton")
                } else LogFirebaseEvent("Hm_Start_FbButton")
                // Requests profile, email and birthday permissions; the result returns through
                // onActivityResult to callbackManager and then to the callback from
                // initLoginWithFacebook.
                LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("public_profile", "email", "user_birthday")
                )
            }

            R.id.tvForgottenPassword -> {
                if (isCustomer) LogFirebaseEvent("Cs_Start_NewPassword") else LogFirebaseEvent("Hm_Start_NewPassword")
                // Passes the phone text as displayed, formatting included, so the next screen can
                // prefill it.
                NavigationHelper.startForgottenPasswordActivityNew(
                    this,
                    isCustomer,
                    etPhone.text.toString()
                )
            }

            R.id.ivShowPassword -> {
                // After the toggle, a null transformationMethod means the password is shown in
                // plain text, so the hide icon is displayed; otherwise the eye icon is.
                InputValidator.showOrHidePasswordText(etPassword)
                if (etPassword.transformationMethod == null)
                    ivShowPassword.setImageDrawable(resources.getDrawable(R.drawable.ic_hide))
                else
                    ivShowPassword.setImageDrawable(resources.getDrawable(R.drawable.ic_eye))
            }

            R.id.tvLogin -> {
                // The else binds to the inner isCustomer check; when validation fails only the
                // warning toast from isInputValidated appears.
                if (isInputValidated())
                    if (isCustomer) {
                        LogFirebaseEvent("Cs_Start_Gu_CsProfile_LogIn")
                        loginToCustomer()
                    } else {
                        LogFirebaseEvent(" Hm_Register_New_Member")
                        loginToServiceman()
                    }
            }

            R.id.ivClose -> {
                // The activity finishes in every case; the event is logged only when it was opened
                // from the customer profile.
                if (isFromCustomerProfile) LogFirebaseEvent("Cs_Start_Gu_CsProfile_Back")
                finish()
            }
        }
    }

    // Checks the phone first, so when both fields are empty only the phone warning shows;
    // whitespace-only input counts as blank, and no format or length check is made here.
    private fun isInputValidated(): Boolean {
        if (etPhone.text.toString().isBlank()) {
            loginController.showWarningToast("Telefon numaranızı giriniz.")
            return false
        }

        if (etPassword.text.toString().isBlank()) {
            loginController.showWarningToast("Şifrenizi giriniz.")
            return false
        } else {
            return true
        }
    }

    private fun loginToCustomer() {
        hideKeyboard(this)
        // The phone is unformatted before sending; the password is sent exactly as typed, without
        // trimming.
        loginController.loginCustomer(InputValidator.unformatPhoneNumber(etPhone.text.toString()), etPassword.text.toString(), object : IDataListener<LoginResultType> {
            override fun onDataLoaded(data: LoginResultType) {
                when (data) {
                    // A customer success logs an event and then leaves through
                    // backToCustomerMainPage.
                    LoginResultType.success -> {
                        LogFirebaseEvent("Cs_Register")
                        backToCustomerMainPage()
                    }
                    // A blocked account gets a dialog whose only action opens the
                    // forgotten-password screen, using the isCustomer value stored in
                    // clientPreferences rather than this activity's field.
                    LoginResultType.passwordBlocked -> {
                        val statusCustomDialog = StatusCustomDialog(
                            this@LoginActivity,
                            null,
                            "Uyarı",
                            "Hesabınız bloke edilmiştir. Lütfen yeni bir şifre belirleyiniz.",
                            "Tamam",
                            null,
                            object : StatusCustomDialog.OnActionListener {
                                override fun onDone() {
                                    NavigationHelper.startForgottenPasswordActivityNew(
                                        this@LoginActivity,
                                        AppcentApplication.clientPreferences.isCustomer,
                                        etPhone.text.toString()
                                    )
                                }

                                // Cancel does nothing, so the dialog only closes without
                                // navigating.
                                override fun onCancel() {
                                }
                            })

                        // Not cancelable, so back or an outside tap cannot dismiss it without
                        // choosing an action.
                        statusCustomDialog.setCancelable(false)
                        statusCustomDialog.show()
                    }

                    // wrongPassword, waitingOTP and every other result below get the same red
                    // tint, message and failure event on the customer path.
                    LoginResultType.wrongPassword -> {
                        // The red tint is applied here, but nothing in this activity resets it on
                        // a later attempt.
                        ViewCompat.setBackgroundTintList(
                            etPassword,
                            ColorStateList.valueOf(ContextCompat.getColor(this@LoginActivity,
                                R.color.not_valid))
                        )
                        llWrongPass.visibility = View.VISIBLE
                        tvLoginErrorMessage.text = "Hatalı bir telefon veya şifre girdiniz."
                        LogFirebaseEvent("Cs_Start_Login_PassFail")
                   }

                    // waitingOTP is treated exactly like a wrong password here.
                    LoginResultType.waitingOTP -> {
                        ViewCompat.setBackgroundTintList(
                            etPassword,
                            ColorStateList.valueOf(ContextCompat.getColor(this@LoginActivity,
                                R.color.not_valid))
                        )
                        llWrongPass.visibility = View.VISIBLE
                        tvLoginErrorMessage.text = "Hatalı bir telefon veya şifre girdiniz."
                        LogFirebaseEvent("Cs_Start_Login_PassFail")
                    }
                    
                    else -> {
                        ViewCompat.setBackgroundTintList(
                            etPassword,
                            ColorStateList.valueOf(ContextCompat.getColor(this@LoginActivity,
                                R.color.not_valid))
                        )
                        llWrongPass.visibility = View.VISIBLE
                        tvLoginErrorMessage.text = "Hatalı bir telefon veya şifre girdiniz."
                        LogFirebaseEvent("Cs_Start_Login_PassFail")
                    }
                }
            }
        })
    }

    // The serviceman call passes the password before the unformatted phone and handles more result
    // types than the customer path.
    private fun loginToServiceman() {
        hideKeyboard(this)
        loginController.loginServiceman(etPassword.text.toString(), InputValidator.unformatPhoneNumber(etPhone.text.toString()), object : IDataListener<LoginResultType> {
            override fun onDataLoaded(data: LoginResultType) {
                when (data) {
                    LoginResultType.success -> {
                        // Success opens the serviceman main page in a fresh task; no analytics
                        // event is logged here.
                        backToServicemanMainPage()
                    }

                    // Same blocking dialog as the customer path, again using
                    // clientPreferences.isCustomer for the forgotten-password screen.
                    LoginResultType.passwordBlocked -> {
                        val statusCustomDialog = StatusCustomDialog(
                            this@LoginActivity,
                            null,
                            "Uyarı",
                            "Hesabınız bloke edilmiştir. Lütfen yeni bir şifre belirleyiniz.",
                            "Tamam",
                            null,
                            object : StatusCustomDialog.OnActionListener {
                                override fun onDone() {
                                    NavigationHelper.startForgottenPasswordActivityNew(
                                        this@LoginActivity,
                                        AppcentApplication.clientPreferences.isCustomer,
                                        etPhone.text.toString()
                                    )
                                }

                                override fun onCancel() {
                                }
                            })

                        statusCustomDialog.setCancelable(false)
                        statusCustomDialog.show()
                    }

                    LoginResultType.wrongPassword -> {
                        ViewCompat.setBackgroundTintList(
                            etPassword,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(this@LoginActivity,
                                R.color.not_valid))
                        )
                        llWrongPass.visibility = View.VISIBLE
                        tvLoginErrorMessage.text = "Hatalı bir telefon veya şifre girdiniz."
                        LogFirebaseEvent("Hm_Start_Login_PassFail")
                    }

                    LoginResultType.waitingOTP -> {
                        ViewCompat.setBackgroundTintList(
                            etPassword,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(this@LoginActivity,
                                R.color.not_valid))
                        )
                        llWrongPass.visibility = View.VISIBLE
                        tvLoginErrorMessage.text = "Hatalı bir telefon veya şifre girdiniz."
                        LogFirebaseEvent("Hm_Start_Login_PassFail")
                    }

                    // Hides the error row and opens the activation page with "hasTicariCard" when
                    // clientPreferences.activationServicemanIsTicari is true, otherwise
                    // "nonAnyCard"; this activity stays open underneath.
                    LoginResultType.waitingStoreActivation -> {
                        llWrongPass.visibility = View.GONE
                        NavigationHelper.startServicemanActivationPage(
                            this@LoginActivity,
                            if (AppcentApplication.clientPreferences.activationServicemanIsTicari) "hasTicariCard" else "nonAnyCard"
                        )
                    }

                    // Shows a separate message and is the only failure branch that logs no
                    // analytics event.
                    LoginResultType.unknownUser -> {
                        ViewCompat.setBackgroundTintList(
                            etPassword,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(this@LoginActivity,
                                R.color.not_valid))
                        )
                        llWrongPass.visibility = View.VISIBLE
                        tvLoginErrorMessage.text = "Bu kullanıcı geçersizdir."
                   }
                    else -> {
                        // Any other result falls back to the generic wrong-credentials error and
                        // failure event.
                        ViewCompat.setBackgroundTintList(
                            etPassword,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(this@LoginActivity,
                                R.color.not_valid))
                        )
                        llWrongPass.visibility = View.VISIBLE
                        tvLoginErrorMessage.text = "Hatalı bir telefon veya şifre girdiniz."
                        LogFirebaseEvent("Hm_Start_Login_PassFail")
                    }
                }
            }
        })
    }

    private fun backToCustomerMainPage() {
        // When nothing sits below this activity in the task, the main page is started first so
        // that finishing does not close the app; otherwise finish simply returns to the caller.
        if (isTaskRoot) NavigationHelper.startCustomerMainPageActivity(this) // opened alone, from the tutorial
        finish()
    }

    private fun backToServicemanMainPage() {
        // NEW_TASK together with CLEAR_TASK wipes the existing task, including this activity, so
        // back from the main page cannot return to login; that is why no finish call follows.
        val intent = Intent(this, ServicemanMainPageActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun initLoginWithFacebook() {
        // Registers the callback once per activity; only onSuccess leads to a backend sign-in,
        // while cancel and error just show toasts.
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {

                    Log.d("Success", "Login")

                    // The lambda runs only after executeAsync below completes, so the controller
                    // calls inside it happen after a second network round trip.
                    val request = GraphRequest.newMeRequest(
                        loginResult.accessToken
                    ) { `object`, response ->

                        Log.v("RegisterActivity", response.toString())

                        // Email and birthday default to empty strings; any exception while reading
                        // them, such as a missing key when the user declined the permission, is
                        // logged and the empty value is kept.
                        var email = ""
                        var birthday = ""

                        try {
                            email = `object`.getString("email")
                        } catch (e: Exception) {
                            Log.d("Ex", e.message.toString())
                        }

                        try {
                            birthday = `object`.getString("birthday")
                        } catch (e: Exception) {
                            Log.d("Ex", e.message.toString())
                        }

                        // The user id comes from the access token rather than the Graph response;
                        // only email and birthday are taken from the response.
                        if (isCustomer){
                            loginController.customerFacebookSignin(loginResult.accessToken.userId, email, birthday, object : IDataListener<Boolean>{
                                override fun onDataLoaded(data: Boolean) {
                                    // True means the backend signed the user in; false logs a
                                    // signup event and opens registration for a new account.
                                    if (data){
                                        backToCustomerMainPage()
                                    }else{
                                        LogFirebaseEvent("Cs_Start_FbSignUp")
                                        NavigationHelper.startRegisterNewUserActivity(
                                            this@LoginActivity,
                                            isCustomer
                                        )
                                    }
                                }
                            })
                        }else{
                            loginController.servicemanFacebookSignin(loginResult.accessToken.userId, email, birthday, object : IDataListener<Boolean>{
                                override fun onDataLoaded(data: Boolean) {
                                    // Same handling for servicemen, ending on the serviceman main
                                    // page when sign-in succeeds.
                                    if (data){
                                        backToServicemanMainPage()
                                    }else{
                                        LogFirebaseEvent("Hm_Start_FbSignUp")
                                        NavigationHelper.startRegisterNewUserActivity(
                                            this@LoginActivity,
                                            isCustomer
                                        )
                                    }
                                }
                            })
                        }
                    }
                    val parameters = Bundle()
                    // Five fields are requested, but only email and birthday are read in the
                    // callback above.
                    parameters.putString("fields", "id,name,email,gender,birthday")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                    // A cancelled Facebook login only shows a toast; the user stays on this
                    // screen.
                    loginController.showFailToast("Giriş İptal Edildi")
                }

                override fun onError(exception: FacebookException) {
                    // When the exception has no message, no toast is shown at all.
                    exception.message?.let { loginController.showFailToast(it) }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this forwarding the Facebook callback never fires, so it runs on every result
        // before the base handling.
        this.callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
