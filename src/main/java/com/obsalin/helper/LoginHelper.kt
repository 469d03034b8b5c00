/*
 * Drives what happens after login for the two account kinds, customer and serviceman.
 * loginToCustomer and loginToServiceman first check the stored activation flag. They then fetch
 * the profile or status over the REST layer. Depending on the result they open the main page, an
 * activation page or the profile-selection page, and finish the calling Activity. Accepted logins
 * also register the push token with the backend through updateDeviceToken one second later, and
 * with the push SDKs through updateEuroPushWithSDK. Shared state lives in clientPreferences: the
 * access token, status, activation flag and serviceman profile are read and reset here.
 */
package com.obsalin.helper

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.Log
import com.dengage.sdk.DengageManager
import com.obsalin.AppcentApplication
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.CustomerProfile
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.UpdateCustomerDeviceTokenRequest
import com.obsalin.model.UpdateServicemanDeviceTokenRequest
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import euromsg.com.euromobileandroid.EuroMobileManager
import me.leolin.shortcutbadger.ShortcutBadger
import retrofit2.Call

object LoginHelper {
    /**
     * Maps a server status code to a LoginResultType; message is not read. Success needs both
     * messageType and statusId to equal the same literal. If only statusId equals it, the when
     * below returns wrongPassword instead. Several codes share a result: two give waitingOTP (one
     * of them "-1"), two give waitingStoreActivation and two give wrongPassword.
     */
    fun getLoginStatus(statusId: String, messageType: String = "lnH1Ud6xztg=", message: String): LoginResultType {

        if (messageType == "lnH1Ud6xztg=" && statusId == "lnH1Ud6xztg=")
            return LoginResultType.success
        when (statusId) {
            "mEQwIVSTEzA=" -> return LoginResultType.waitingOTP
            "cnyvEgiSsoo=" -> return LoginResultType.waitingStoreActivation
            "QHwQ+ob1yeE=" -> return LoginResultType.restricted
            "Hiw8Rt4XPc4=" -> return LoginResultType.passwordBlocked
            "lnH1Ud6xztg=" -> return LoginResultType.wrongPassword
            "+AjS2+HyH9U=" -> return LoginResultType.waitingStoreActivation
            "-1" -> return LoginResultType.waitingOTP
            "l1Wei3bfbi8=" -> return LoginResultType.unknownUser
            "5oilnnzHJSE=" -> return LoginResultType.wrongPassword
        }
        return LoginResultType.unknown
    }

    //region UpdateToken
    fun updateDeviceToken(isCustomer: Boolean) {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The request is sent 1000 ms later and is not cancelled if the calling Activity
        // finishes meanwhile.
        Handler().postDelayed({
            if (isCustomer)
                LoginHelper.updateCustomerDeviceToken()
            else
                LoginHelper.updateServicemanDeviceToken()
        }, 1000)
    }

    internal fun updateCustomerDeviceToken() {
        // Device label sent to the backend: manufacturer "Acme" and model "X1" give "Acme X1".
        val model = Build.MANUFACTURER + " " + Build.MODEL
        // Token fields are read when the call is made, so a retry from onRefreshCall picks up any
        // access token stored since the first attempt.
        val updateCustomerDeviceTokenRequest = UpdateCustomerDeviceTokenRequest(AppcentApplication.clientPreferences.accessToken, "U2tto5SMPfg=", model, AppcentApplication.clientPreferences.firebaseToken, "")
        RestControllerFactory.getCustomerFactory().updateDeviceToken(updateCustomerDeviceTokenRequest).enqueue(object : AppcentCallBack<BaseResponse>() {

            // Retries by rebuilding the whole request rather than re-enqueuing the old Call.
            override fun onRefreshCall() {
                updateCustomerDeviceToken()

            }

            // Nothing is done with the response; callers of updateDeviceToken get no result back.
            override fun onSuccess(response: BaseResponse) {
            }
        })
    }

    /**
     * Same flow as updateCustomerDeviceToken, but through the serviceman factory and request type.
     */
    internal fun updateServicemanDeviceToken() {
        val model = Build.MANUFACTURER + " " + Build.MODEL
        val updateServicemanDeviceTokenRequest = UpdateServicemanDeviceTokenRequest(AppcentApplication.clientPreferences.accessToken, "U2tto5SMPfg=", model, AppcentApplication.clientPreferences.firebaseToken, "")
        RestControllerFactory.getServicemanFactory().updateDeviceToken(updateServicemanDeviceTokenRequest).enqueue(object : AppcentCallBack<BaseResponse>() {

            override fun onRefreshCall() {
                updateServicemanDeviceToken()
            }

            override fun onSuccess(response: BaseResponse) {
            }
        })
    }
    //endregion

    //region MainPage
    internal fun getServicemanStatus(context: Context, dataListener: IDataListener<String>) {
        // The access token is read at call time, so onRefreshCall retries with whatever token is
        // stored by then.
        val req = ServicemanProfileRequest(AppcentApplication.clientPreferences.accessToken, false)
        RestControllerFactory.getServicemanFactory().getProfile(req).enqueue(object : AppcentCallBack<ServicemanProfileResponse>() {

            // Each successful response sets the push contact key and refreshes the push SDK
            // subscription, whatever the status. Only the status literal checked below caches the
            // profile in clientPreferences. The status string reaches the listener in both
            // branches.
            override fun onSuccess(response: ServicemanProfileResponse) {
                DengageManager.getInstance(context).setContactKey(response.profile.guid)
                LoginHelper.updateEuroPushWithSDK(response.profile.email, context)
                if (response.status == "lnH1Ud6xztg=") {
                    AppcentApplication.clientPreferences?.servicemanProfile = response
                    dataListener.onDataLoaded(response.status)
                } else dataListener.onDataLoaded(response.status)

            }

            override fun onRefreshCall() {
                LoginHelper.getServicemanStatus(context, dataListener)
            }

            // Any unsuccessful code, 401 included, closes the caller and opens profile selection
            // without calling super, so the base class handling is skipped. The context must be an
            // Activity or the cast throws.
            override fun onResponse(call: Call<ServicemanProfileResponse>, response: retrofit2.Response<ServicemanProfileResponse>) {
                if (!response.isSuccessful) {
                    (context as Activity).finish()
                    NavigationHelper.startProfileSelectionActivity(context)

                } else super.onResponse(call, response)
            }
        })
    }

    internal fun getCustomerProfile(context: Context, dataListener: IDataListener<CustomerProfile>) {
        // The customer endpoint takes the token as an AccessToken header rather than in a request
        // body.
        val headerMap = HashMap<String, String>()
        headerMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        RestControllerFactory.getCustomerFactory().getProfile(headerMap).enqueue(object : AppcentCallBack<CustomerProfile>() {

            // Unlike the serviceman path, this does not touch the push SDK subscription;
            // loginToCustomer does that after checking the status.
            override fun onSuccess(response: CustomerProfile) {
                DengageManager.getInstance(context).setContactKey(response.profile.guid)
                dataListener.onDataLoaded(response)
            }

            override fun onResponse(call: Call<CustomerProfile>, response: retrofit2.Response<CustomerProfile>) {
                // A 401 is handed to the base class, unlike getServicemanStatus, which redirects
                // on every unsuccessful code. Other failures close the Activity and open profile
                // selection.
                if (!response.isSuccessful && response.code() != 401) {
                    (context as Activity).finish()
                    NavigationHelper.startProfileSelectionActivity(context)
                } else super.onResponse(call, response)
            }

            override fun onRefreshCall() {
                LoginHelper.getCustomerProfile(context, dataListener)
            }
        })
    }


    /**
     * Entry point after a customer login; context must be an Activity because every branch
     * finishes it.
     */
    fun loginToCustomer(context: Context) {
        // When not activated, the stored access token is replaced by Constant.accessToken and the
        // user returns to profile selection without any network call.
        if (!AppcentApplication.clientPreferences.isAccountActivated) {
            AppcentApplication.clientPreferences?.accessToken = Constant.accessToken
            NavigationHelper.startProfileSelectionActivity(context)
            (context as Activity).finish()

        } else {
            LoginHelper.getCustomerProfile(context, object : IDataListener<CustomerProfile> {
                override fun onDataLoaded(data: CustomerProfile) {
                    // Only the status literal counts as a valid profile; any other status resets
                    // the token and returns to profile selection. The email must be non-null here
                    // or the !! throws.
                    if (data != null && data.profile.status == "lnH1Ud6xztg=") {
                        LoginHelper.updateEuroPushWithSDK(data.profile.email!!, context)

                        AppcentApplication.clientPreferences?.isCustomerGuest(false)
                        // true selects the customer token endpoint. The call is deferred by one
                        // second, so it runs after this Activity has been finished.
                        LoginHelper.updateDeviceToken(true)
                        NavigationHelper.startCustomerMainPageActivity(context)
                        (context as Activity).finish()
                    } else {
                        AppcentApplication.clientPreferences?.accessToken = Constant.accessToken
                        NavigationHelper.startProfileSelectionActivity(context)
                        (context as Activity).finish()

                    }
                }
            })
        }
    }
    /**
     * Serviceman counterpart of loginToCustomer. Routing depends on the status string that
     * getServicemanStatus delivers, and context must be an Activity.
     */
    fun loginToServiceman(context: Context) {
        if (!AppcentApplication.clientPreferences.isAccountActivated) {
            AppcentApplication.clientPreferences?.accessToken = Constant.accessToken
            NavigationHelper.startProfileSelectionActivity(context)
            (context as Activity).finish()

        } else {
            LoginHelper.getServicemanStatus(context, object : IDataListener<String> {
                override fun onDataLoaded(data: String) {
                    Log.i("TAG", data.toString())
                    // The device token is registered for every status except the two that lead to
                    // the activation page, including statuses whose branch resets the session
                    // below.
                    if (data != "+AjS2+HyH9U=" && data != "cnyvEgiSsoo=")
                        LoginHelper.updateDeviceToken(false)

                    when (data) {
                        "lnH1Ud6xztg=" -> {
                            // The accepted status is persisted before the main page opens.
                            AppcentApplication.clientPreferences?.status = "lnH1Ud6xztg="

                            NavigationHelper.startServicemanMainPageActivity(context)
                            (context as Activity).finish()
                        }
                        "hJwXpPMeepY=" -> {
                            // Rejected statuses reset the token and clear the main-page flag and
                            // the launcher badge. They also unset isAccountActivated, so the next
                            // login call takes the early profile-selection branch without a
                            // network request.
                            AppcentApplication.clientPreferences?.accessToken = Constant.accessToken
                            AppcentApplication.clientPreferences?.status = data
                            AppcentApplication.clientPreferences?.setIsServicemanEnterMainPage(false)
                            ShortcutBadger.removeCount(context)
                            AppcentApplication.clientPreferences?.isAccountActivated = false
                            NavigationHelper.startProfileSelectionActivity(context)
                            (context as Activity).finish()
                        }
                        "QHwQ+ob1yeE=" -> {
                            // Same reset as the branch above, keeping the received status.
                            AppcentApplication.clientPreferences?.accessToken = Constant.accessToken
                            AppcentApplication.clientPreferences?.status = data
                            AppcentApplication.clientPreferences?.setIsServicemanEnterMainPage(false)
                            ShortcutBadger.removeCount(context)
                            AppcentApplication.clientPreferences?.isAccountActivated = false
                            NavigationHelper.startProfileSelectionActivity(context)
                            (context as Activity).finish()
                        }
                        "cnyvEgiSsoo=" -> {
                            AppcentApplication.clientPreferences?.status = data
                            // The card type for the activation page comes from the stored
                            // activationServicemanIsTicari flag: true gives hasTicariCard, false
                            // gives nonAnyCard.
                            val cardType = if (AppcentApplication.clientPreferences.activationServicemanIsTicari) "hasTicariCard" else "nonAnyCard"
                            NavigationHelper.startServicemanActivationPage(context, cardType)
                            (context as Activity).finish()
                        }
                        "+AjS2+HyH9U=" -> {
                            AppcentApplication.clientPreferences?.status = data
                            // Same handling as the previous status; both activation statuses skip
                            // the device token update.
                            val cardType = if (AppcentApplication.clientPreferences.activationServicemanIsTicari) "hasTicariCard" else "nonAnyCard"
                            NavigationHelper.startServicemanActivationPage(context, cardType)
                            (context as Activity).finish()
                        }
                        else -> {
                            AppcentApplication.clientPreferences?.accessToken = Constant.accessToken
                            // Unlisted statuses are stored as "-1", a code that getLoginStatus
                            // maps to waitingOTP. The rest of the reset matches the rejected
                            // branches.
                            AppcentApplication.clientPreferences?.status = "-1"
                            AppcentApplication.clientPreferences?.setIsServicemanEnterMainPage(false)
                            ShortcutBadger.removeCount(context)
                            AppcentApplication.clientPreferences?.isAccountActivated = false
                            NavigationHelper.startProfileSelectionActivity(context)
                            (context as Activity).finish()
                        }
                    }


                }
            })
        }
    }
    //endregion


    fun updateEuroPushWithSDK(email: String, context: Context) {
        // Registers this device with the push SDK by its firebase token and tags it with the email
        // under the EMAIL key. sync is called only after both are set.
        val euroMobileManager = EuroMobileManager.sharedManager("Obsalin")
        euroMobileManager.subscribe(AppcentApplication.clientPreferences?.firebaseToken, context)
        euroMobileManager.setUserProperty("EMAIL", email, context)
        euroMobileManager.sync(context)
    }
}
