/*
 * Shows a guest a prompt to sign in or sign up before the operation named by the "operationTag"
 * intent extra. Each tap is routed to registration, Facebook login, the login screen or closing,
 * and each logs a Firebase event built from the tag and an action suffix. For Facebook login,
 * initListeners registers a LoginManager callback on callbackManager, and onActivityResult
 * forwards the login result to it. On success, a Graph "me" request fetches email and birthday.
 * GuestWarningController.customerFacebookSignin then decides whether to open the customer main
 * page or the registration screen.
 */
package com.obsalin.activity.GuestWarningActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.utils.IDataListener

class GuestWarningActivity : BaseActivity(), View.OnClickListener {

    internal var guestWarningController = GuestWarningController(this)
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var operationTag = ""

    override fun onCreateFinished(savedInstance: Bundle?) {

        // A missing extra yields null, and calling toString on it gives the text "null"; that
        // matches no tag in sendFirebaseEvent, so no events are logged.
        operationTag = intent.getStringExtra("operationTag").toString()

        findViewById<TextView>(R.id.tvSubTitle).text =
            "${operationTag} için giriş yapın ya da üye olun!"
        // An empty action logs the base event name, for example "Cs_Start_Gu_Call" when the tag
        // equals the from_call string.
        sendFirebaseEvent("")
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_guest_warning
    }

    override fun initListeners() {

        findViewById<RelativeLayout>(R.id.rlRegisterForm).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlFacebookRegister).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        initLoginWithFacebook()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.rlRegisterForm -> {
                sendFirebaseEvent("_SignUp")
                NavigationHelper.startRegisterNewUserActivity(this, true)
            }

            R.id.rlFacebookRegister -> {
                sendFirebaseEvent("_FbButton")
                // The login result comes back through onActivityResult to callbackManager, which
                // invokes the callback registered in initLoginWithFacebook.
                LoginManager.getInstance()
                    .logInWithReadPermissions(
                        this,
                        listOf("public_profile", "email", "user_birthday")
                    )
            }

            R.id.tvLogin -> {
                sendFirebaseEvent("_LogIn")
                val intent = Intent(this, LoginActivity::class.java)
                // With CLEAR_TOP, an existing LoginActivity instance in the task is reused with
                // the activities above it removed; the finish below also drops this screen from
                // the back stack.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                )
                intent.putExtra("isCustomer", true)
                startActivity(intent)
                finish()
            }

            R.id.ivClose -> {
                sendFirebaseEvent("_Back")
                finish()
            }
        }
    }

    /**
     * Called only after a successful Facebook sign-in; CLEAR_TASK empties the current task, this
     * activity included, so the main page becomes its root.
     */
    internal fun backToCustomerMainPage() {
        val intent = Intent(this, CustomerMainPageActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
    }

    private fun initLoginWithFacebook() {

        // This must be registered before the Facebook button is tapped, so it runs from
        // initListeners.
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d("Success", "Login")

                    val request =
                        GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->

                            Log.v("RegisterActivity", response.toString())
                            var email = ""
                            // A field the user did not grant is absent, so getString throws; the
                            // value then stays an empty string and sign-in proceeds without it.
                            try {
                                email = `object`.getString("email")
                            } catch (ex: Exception) {
                                Log.d("Ex", "${ex.message}")
                            }
                            var birthday = ""

                            try {
                                birthday = `object`.getString("birthday")
                            } catch (ex: Exception) {
                                Log.d("Ex", "${ex.message}")

                            }
                            // The Facebook user id is passed as the facebookCode; true means the
                            // backend signed the user in, false means the user must finish
                            // registration.
                            guestWarningController.customerFacebookSignin(
                                loginResult.accessToken.userId,
                                email,
                                birthday,
                                object : IDataListener<Boolean> {
                                    override fun onDataLoaded(data: Boolean) {
                                        if (data)
                                            backToCustomerMainPage()
                                        else
                                            NavigationHelper.startRegisterNewUserActivity(
                                                this@GuestWarningActivity,
                                                true
                                            )
                                    }
                                })
                        }
                    val parameters = Bundle()
                    // More fields are requested than are read; only email and birthday are used
                    // above.
                    parameters.putString("fields", "id,name,email,gender,birthday")
                    request.parameters = parameters
                    request.executeAsync()

                }

                override fun onCancel() {
                    guestWarningController.showFailToast("Giriş İptal Edildi")
                }

                override fun onError(exception: FacebookException) {
                    // An error without a message shows no toast.
                    exception.message?.let {
                        guestWarningController.showFailToast(it)
                    }
                }
            })
    }

    // Logs a Firebase event tagged with the screen the guest came from
    private fun sendFirebaseEvent(action: String) {
        // The event name is the prefix for the matching tag plus the action, for example
        // from_requests with "_LogIn" gives "Cs_Start_Gu_MyReq_LogIn"; a tag matching none of the
        // four strings logs nothing.
        if (operationTag == resources.getString(R.string.from_call))
            LogFirebaseEvent("Cs_Start_Gu_Call${action}")
        else if (operationTag == resources.getString(R.string.from_requests))
            LogFirebaseEvent("Cs_Start_Gu_MyReq${action}")
        else if (operationTag == resources.getString(R.string.from_send_demand))
            LogFirebaseEvent("Cs_Start_Gu_SendReq${action}")
        else if (operationTag == resources.getString(R.string.from_serviceman_profile))
            LogFirebaseEvent("Cs_Start_Gu_HmProfile${action}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this forwarding, the Facebook callback would never fire after the login screen
        // returns.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
