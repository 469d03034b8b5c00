/*
 * Runs the sign-in flows for customers and servicemen, by phone and password or by Facebook code,
 * against the REST factories. Each sign-in method shows the progress bar and enqueues a request
 * built from the access token currently held in AppcentApplication.clientPreferences. On a reply
 * it hides the bar, decides the outcome from the reply's status, messageTypeId and message, and
 * writes the new tokens and account flags back into those shared preferences. The outcome then
 * goes to the IDataListener, a toast, a navigation or loginToCustomer. onRefreshCall in every
 * callback reruns the same method with the same arguments, so the retried request is rebuilt and
 * reads the access token again.
 */
package com.obsalin.activity.LoginActivity

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.dengage.sdk.DengageManager
import com.facebook.Profile
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.helper.LoginHelper
import com.obsalin.helper.LoginResultType
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.Customer
import com.obsalin.model.CustomerLoginRequest
import com.obsalin.model.CustomerLoginResponse
import com.obsalin.model.CustomerProfile
import com.obsalin.model.FacebookSigninRequest
import com.obsalin.model.ServicemanLoginRequest
import com.obsalin.model.ServicemanLoginResponse
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import java.util.HashMap

/**
 * The context is passed on to BaseController; callbacks force-unwrap it with context!!, and
 * loginToCustomer casts it to Activity, so those paths need a non-null Activity context.
 */
class LoginController(context: Context) : BaseController(context) {

    //region Public Methods

    fun loginCustomer(phoneNumber: String,
                      password: String,
                      dataListener: IDataListener<LoginResultType>) {
        // The progress bar shown here is hidden only inside onSuccess.
        showProgressBar()

        RestControllerFactory
            .customerFactory.signin(CustomerLoginRequest(phoneNumber, password, AppcentApplication.clientPreferences.accessToken))
            .enqueue(object : AppcentCallBack<CustomerLoginResponse>() {

                override fun onSuccess(result: CustomerLoginResponse) {
                    hideProgressBar()

                    // Whatever the outcome, the result is handed to dataListener below; only the
                    // success outcome changes any stored state.
                    val loginResultType = LoginHelper.getLoginStatus(result.status, result.messageTypeId, result.message)

                    if (loginResultType == LoginResultType.success) {
                        // Dengage kullanıcı anahtarı
                        DengageManager.getInstance(context).setContactKey(result.guid)
                        // context!! throws if the controller was built with a null context.
                        LoginHelper.updateEuroPushWithSDK(result.email, context!!)

                        // Tokens, the typed phone number, the activation flag and the user id are
                        // all stored before updateDeviceToken runs; true is passed on every
                        // customer path in this class and false on every serviceman path.
                        AppcentApplication.clientPreferences.isCustomerGuest(false)
                        AppcentApplication.clientPreferences.accessToken = result.token
                        AppcentApplication.clientPreferences.nextToken = result.nextToken
                        AppcentApplication.clientPreferences.refreshToken = result.refreshToken
                        AppcentApplication.clientPreferences.phoneNumber = phoneNumber
                        AppcentApplication.clientPreferences.setAccountActivated(true)
                        AppcentApplication.clientPreferences.setUserId(result.userId)

                        // Cihaz token bilgisini kaydediyoruz.
                        LoginHelper.updateDeviceToken(true)
                    }

                    dataListener.onDataLoaded(loginResultType)
                }

                // The request is rebuilt inside loginCustomer, so the retry picks up whatever
                // access token is stored at that moment.
                override fun onRefreshCall() {
                    loginCustomer(phoneNumber, password, dataListener)
                }
            })
    }

    /**
     * Arguments come in the order password, phone number, the reverse of loginCustomer; callers
     * must keep that order.
     */
    fun loginServiceman(password: String, phoneNumber: String, dataListener: IDataListener<LoginResultType>) {
        showProgressBar()
        RestControllerFactory
            .servicemanFactory.signin(ServicemanLoginRequest(AppcentApplication.clientPreferences.accessToken, password, phoneNumber))
            .enqueue(object : AppcentCallBack<ServicemanLoginResponse>() {

                override fun onSuccess(result: ServicemanLoginResponse) {
                    hideProgressBar()

                    // Dengage kullanıcı anahtarı
                    DengageManager.getInstance(context).setContactKey(result.guid)
                    LoginHelper.updateEuroPushWithSDK(result.email, context!!)

                    val loginResultType = LoginHelper.getLoginStatus(result.status, result.messageTypeId, result.message)

                    // Worked cases: success stores all three tokens and the phone, registers the
                    // device token and marks the account active; waitingStoreActivation stores
                    // only the access token and phone, marks active and records the status;
                    // restricted stores only the access token and shows the message; any other
                    // outcome stores nothing.
                    when (loginResultType) {
                        LoginResultType.success -> {
                            AppcentApplication.clientPreferences.accessToken = result.token
                            AppcentApplication.clientPreferences.nextToken = result.nextToken
                            AppcentApplication.clientPreferences.refreshToken = result.refreshToken
                            AppcentApplication.clientPreferences.phoneNumber = phoneNumber
                            LoginHelper.updateDeviceToken(false)
                            AppcentApplication.clientPreferences.setAccountActivated(true)
                        }
                        // No nextToken or refreshToken is saved on this path.
                        LoginResultType.waitingStoreActivation -> {
                            AppcentApplication.clientPreferences.accessToken = result.token
                            AppcentApplication.clientPreferences.phoneNumber = phoneNumber
                            AppcentApplication.clientPreferences.setAccountActivated(true)
                            // The messageTypeId, not result.status, is what goes into the stored
                            // status.
                            AppcentApplication.clientPreferences.status = result.messageTypeId
                        }
                        LoginResultType.restricted -> {
                            AppcentApplication.clientPreferences.accessToken = result.token
                            showFailToast(result.message)
                        }
                        else -> {}
                    }

                    dataListener.onDataLoaded(loginResultType)
                }

                override fun onRefreshCall() {
                    loginServiceman(password, phoneNumber, dataListener)
                }
            })
    }

    /**
     * @param facebookCode Facebook tarafından kullanıcıya özel dönen sabit kod (değişken ID gibi düşünülmeli).
     * @param email Facebook'tan gelen kullanıcı mail ID'si.
     * @param birthDate Kayıt bilgilerine aktarılan doğum tarihi.
     * @param dataListener Sonucu bildiren dinleyici.
     */
    fun customerFacebookSignin(facebookCode: String,
                               email: String,
                               birthDate: String,
                               dataListener: IDataListener<Boolean>) {
        // The request sends the stored access token, facebookCode and an empty third value; email
        // and birthDate are used only to prefill sign-up data when the account is not found.
        showProgressBar()
        RestControllerFactory
            .customerFactory.facebookSignin(FacebookSigninRequest(AppcentApplication.clientPreferences.accessToken, facebookCode, ""))
            .enqueue(object : AppcentCallBack<CustomerLoginResponse>() {

                override fun onSuccess(result: CustomerLoginResponse) {
                    hideProgressBar()
                    // This messageTypeId leads to the sign-up path: the Facebook data is cached
                    // via setFacebookInputs and the listener gets false. No other branch here
                    // calls the listener.
                    if (result.messageTypeId == "mEQwIVSTEzA=") {
                        setFacebookInputs(facebookCode, birthDate, email)
                        dataListener.onDataLoaded(false)
                    } else if (LoginHelper.getLoginStatus(result.status, result.messageTypeId, result.message) == LoginResultType.success) {
                        // Dengage kullanıcı anahtarı
                        DengageManager.getInstance(context).setContactKey(result.guid)

                        // Firebase from login Facebook
                        LogFirebaseEvent("Cs_Start_FbLogin")
                        // Tokens must be stored before loginToCustomer, because it reads
                        // accessToken from preferences for its AccessToken header.
                        AppcentApplication.clientPreferences.accessToken = result.token
                        AppcentApplication.clientPreferences.nextToken = result.nextToken
                        AppcentApplication.clientPreferences.refreshToken = result.refreshToken
                        // A null phone number in the reply leaves the stored phone number
                        // unchanged.
                        if (result.phoneNumber != null) {
                            AppcentApplication.clientPreferences.phoneNumber = result.phoneNumber
                        }
                        AppcentApplication.clientPreferences.setAccountActivated(true)
                        // loginToCustomer is asynchronous, so the success toast appears before the
                        // profile reply and before the activity is finished.
                        loginToCustomer()
                        showSuccessToast(result.message)
                    } else {
                        showFailToast(result.message)
                    }
                }

                override fun onRefreshCall() {
                    customerFacebookSignin(facebookCode, email, birthDate, dataListener)
                }
            })
    }

    /**
     * @param facebookCode Facebook tarafından kullanıcıya özel dönen sabit kod (değişken ID gibi düşünülmeli).
     * @param email Facebook'tan gelen kullanıcı mail ID'si.
     * @param birthDate Kayıt bilgilerine aktarılan doğum tarihi.
     * @param dataListener Sonucu bildiren dinleyici.
     */
    fun servicemanFacebookSignin(facebookCode: String,
                                 email: String,
                                 birthDate: String,
                                 dataListener: IDataListener<Boolean>) {
        showProgressBar()
        RestControllerFactory
            .servicemanFactory.facebookSignin(FacebookSigninRequest(AppcentApplication.clientPreferences.accessToken, facebookCode, ""))
            .enqueue(object : AppcentCallBack<ServicemanLoginResponse>() {

                override fun onSuccess(result: ServicemanLoginResponse) {
                    hideProgressBar()
                    // A serviceman awaiting store activation shares this messageTypeId; his status
                    // sends him to the activation branch below instead of to sign-up.
                    if (result.messageTypeId == "mEQwIVSTEzA=" && result.status != "+AjS2+HyH9U=") {
                        setFacebookInputs(facebookCode, birthDate, email)
                        dataListener.onDataLoaded(false)
                    } else {
                        // Dengage kullanıcı anahtarı
                        DengageManager.getInstance(context).setContactKey(result.guid)
                        LoginHelper.updateEuroPushWithSDK(result.email, context!!)

                        // Only this branch reports true to the listener; the activation,
                        // status-based and fallback branches below end with a navigation or a
                        // toast and never call the listener.
                        if (result.messageTypeId == "lnH1Ud6xztg=") {
                            LogFirebaseEvent("Hm_Start_FbLogin")
                            AppcentApplication.clientPreferences.accessToken = result.token
                            AppcentApplication.clientPreferences.nextToken = result.nextToken
                            AppcentApplication.clientPreferences.refreshToken = result.refreshToken
                            if (result.phoneNumber != null) {
                                AppcentApplication.clientPreferences.phoneNumber = result.phoneNumber
                            }
                            AppcentApplication.clientPreferences.setAccountActivated(true)
                            dataListener.onDataLoaded(true)
                        } else if (result.messageTypeId == "mEQwIVSTEzA=" && result.status == "+AjS2+HyH9U=") {
                            LogFirebaseEvent("Hm_Start_FbLogin")
                            AppcentApplication.clientPreferences.accessToken = result.token
                            AppcentApplication.clientPreferences.nextToken = result.nextToken
                            AppcentApplication.clientPreferences.refreshToken = result.refreshToken
                            if (result.phoneNumber != null) {
                                AppcentApplication.clientPreferences.phoneNumber = result.phoneNumber
                            }
                            AppcentApplication.clientPreferences.status = result.messageTypeId

                            // The stored activationServicemanIsTicari flag selects the page
                            // argument: true gives "hasTicariCard", false gives "nonAnyCard".
                            val storeCard = if (AppcentApplication.clientPreferences.activationServicemanIsTicari) "hasTicariCard" else "nonAnyCard"
                            NavigationHelper.startServicemanActivationPage(context!!, storeCard)

                        } else if (result.status == "QHwQ+ob1yeE=") {
                            LogFirebaseEvent("Hm_Start_FbLogin")
                            showFailToast(result.message)
                        } else {
                            showFailToast(result.message)
                        }
                        // Ustanın token bilgisini kaydediyoruz.
                        LoginHelper.updateDeviceToken(false)
                    }
                }

                override fun onRefreshCall() {
                    servicemanFacebookSignin(facebookCode, email, birthDate, dataListener)
                }
            })
    }

    /**
     * No progress bar is shown here; the profile is fetched with the access token stored by the
     * caller.
     */
    fun loginToCustomer() {
        val mapStructure = HashMap<String, String>()
        mapStructure["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        RestControllerFactory
            .customerFactory.getProfile(mapStructure)
            .enqueue(object : AppcentCallBack<CustomerProfile>() {

                override fun onSuccess(result: CustomerProfile) {
                    if (result.profile.status == "lnH1Ud6xztg=") {

                        // email!! throws if the profile has no email, and the cast of context to
                        // Activity further down throws if the controller was built with a
                        // non-Activity context.
                        LoginHelper.updateEuroPushWithSDK(result.profile.email!!, context!!)

                        AppcentApplication.clientPreferences.isCustomerGuest(false)

                        // Cihaz token bilgisini kaydediyoruz.
                        LoginHelper.updateDeviceToken(true)

                        (context as Activity).finish()

                    } else {
                        // Any other profile status leaves guest state and the activity unchanged.
                        showFailToast("Hesap bulunamadı.")
                    }
                }

                override fun onRefreshCall() {
                    loginToCustomer()
                }
            })
    }

    // endregion


    // region Private Methods

    private fun setFacebookInputs(facebookCode: String, birthDate: String, email: String) {
        // Manufacturer and model are joined by a space, for example "samsung" and "SM-A505F" give
        // "samsung SM-A505F".
        val deviceModel = Build.MANUFACTURER + " " + Build.MODEL

        // The middle name is appended only when present, for example first name "Ali" and middle
        // name "Veli" give "Ali Veli".
        val name = if (Profile.getCurrentProfile()?.middleName.isNullOrBlank()) {
            "${Profile.getCurrentProfile()?.firstName}"
        } else {
            "${Profile.getCurrentProfile()?.firstName} ${Profile.getCurrentProfile()?.middleName}"
        }

        val surname = Profile.getCurrentProfile()?.lastName

        // Ad ya da soyad boşsa ikisi de boş bırakılır.
        val mName = if (name.isBlank()) {
            ""
        } else if (surname.isNullOrBlank()) {
            ""
        } else name

        val mSurname = if (surname.isNullOrBlank()) {
            ""
        } else if (name.isNullOrBlank()) {
            ""
        } else surname

        // The first two slash-separated parts are swapped, so "05/21/1990" becomes "21/05/1990"; a
        // non-blank value needs at least three parts, otherwise the index throws here, outside the
        // try.
        val mAge = if (birthDate.isBlank()) "" else birthDate.split("/").let { "${it[1]}/${it[0]}/${it[2]}" }

        // The customer is built with Constant.accessToken rather than the stored token, with the
        // Firebase token in two slots and facebookCode as the Facebook field; the rest are fixed
        // strings or empty values.
        try {
            AppcentApplication.clientPreferences.setCustomer(
                Customer(
                    Constant.accessToken,
                    email,
                    AppcentApplication.clientPreferences.firebaseToken,
                    deviceModel, // Cihaz modeli
                    "U2tto5SMPfg=",
                    mName.toString(),
                    mSurname.toString(),
                    AppcentApplication.clientPreferences.firebaseToken,
                    false,
                    "",
                    "",
                    mAge,
                    "",
                    facebookCode,
                    "",
                    "qVHWhwlLYqw=",
                    "qVHWhwlLYqw="
                )
            )
        } catch (e: Exception) {
            // Failures are only logged, so the caller still goes on to report false to its
            // listener.
            Log.e("Lokale Kayıt Sorunu", e.message.toString())
        }
    }

    // endregion Private Methods
}
