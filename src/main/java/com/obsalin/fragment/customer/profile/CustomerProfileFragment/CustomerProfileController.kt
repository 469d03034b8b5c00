/*
 * Wraps the customer profile network calls and the sign-out flow for the profile screen. Each
 * request method builds its body from the access token in `clientPreferences` and enqueues it
 * through `RestControllerFactory.customerFactory` with an `AppcentCallBack`. Results go back to
 * the caller through an `IDataListener`, and most calls treat `messageType == 1` as success. Every
 * `onRefreshCall` repeats the same method with the same arguments, so the request is rebuilt and
 * the stored token is read again. Logging out and a successful account deletion both end in
 * `backToMainPage`, which clears preferences and restarts at `SplashActivity`.
 */
package com.obsalin.fragment.customer.profile.CustomerProfileFragment

import android.content.Context
import android.content.Intent

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.CustomerProfile
import com.obsalin.model.CustomerSettingRequest
import com.obsalin.model.RemoveProfilePhotoRequest
import com.obsalin.model.UpdatePhotoRequest
import com.obsalin.model.UserLocation
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import com.obsalin.utils.fileToBase64

import java.io.File

import me.leolin.shortcutbadger.ShortcutBadger

class CustomerProfileController(context: Context): BaseController(context) {

    /**
     * Hands the profile to the listener first, and only then stores the city and county. A
     * listener that reads the stored locations during `onDataLoaded` therefore still sees the
     * previous values.
     */
    fun getProfile(dataListener : IDataListener<in CustomerProfile>) {
        val body: MutableMap<String, String> = HashMap()
        body["AccessToken"] = AppcentApplication.clientPreferences.accessToken

        RestControllerFactory.customerFactory.getProfile(body).enqueue(object :
            AppcentCallBack<CustomerProfile>() {
            override fun onSuccess(response: CustomerProfile) {
                dataListener.onDataLoaded(response)
                // All four fields must be non-null and non-empty; the `!!` calls below depend on
                // this check. For example, if `cityName` is set but `countyId` is "", nothing is
                // stored and the previous guide and user locations stay as they were.
                if (!response.profile.cityName.isNullOrEmpty() && !response.profile.cityId.isNullOrEmpty() && !response.profile.countyName.isNullOrEmpty() && !response.profile.countyId.isNullOrEmpty()) {
                    AppcentApplication.clientPreferences.setGuideLocation(
                        UserLocation(
                            response.profile.cityName!!,
                            response.profile.cityId!!,
                            response.profile.countyName!!,
                            response.profile.countyId!!
                        ))
                    // The same four values are written both as the guide location and as the user
                    // location.
                    AppcentApplication.clientPreferences.userLocation = UserLocation(
                        response.profile.cityName!!,
                        response.profile.cityId!!,
                        response.profile.countyName!!,
                        response.profile.countyId!!
                    )
                }
            }

            override fun onRefreshCall() {
                getProfile(dataListener)
            }
        })
    }

    /**
     * Clears the launcher badge and both stored locations, puts `Constant.accessToken` back as the
     * access token, and clears preferences before leaving the screen through `backToMainPage`.
     */
    fun logout() {
        ShortcutBadger.removeCount(context);
        AppcentApplication.clientPreferences.setGuideLocation(null)
        AppcentApplication.clientPreferences.setUserLocation(null)
        AppcentApplication.clientPreferences.accessToken = Constant.accessToken
        AppcentApplication.clientPreferences.clearAll()
        backToMainPage()
    }

    /**
     * The progress bar shown here is hidden only in `onSuccess`. On `messageType` 1 the user is
     * sent out through `backToMainPage`; any other value shows the server's message and keeps the
     * user on this screen.
     */
    fun deleteAccount() {
        val body: MutableMap<String, String> = HashMap()
        body["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        showProgressBar()

        RestControllerFactory.customerFactory.deleteCustomer(body).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                hideProgressBar()
                if (response.messageType == 1) {
                    backToMainPage()
                } else {
                    showFailToast(response.message)
                }
            }

            override fun onRefreshCall() {
                deleteAccount()
            }
        })
    }

    /**
     * `FLAG_ACTIVITY_CLEAR_TASK` with `FLAG_ACTIVITY_NEW_TASK` removes the existing activities, so
     * Back cannot return to the signed-in screens. `NEW_TASK` also lets `startActivity` work from
     * a context that is not an Activity.
     */
    private fun backToMainPage() {
        AppcentApplication.clientPreferences.clearAll()
        // Marks the account as not activated after the clear, so this value is what remains
        // stored.
        AppcentApplication.clientPreferences.accountActivated = false
        val intent = Intent(context, SplashActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context?.startActivity(intent)
    }

    /**
     * Reports `true` or `false` to the listener only after showing a toast with the server's
     * message.
     */
    fun uploadFromLocalPath(imgFile: File, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        // The whole file is read and Base64-encoded on the calling thread before the request is
        // enqueued. A retry through `onRefreshCall` encodes the file again.
        val base64 = fileToBase64(imgFile)
        // Sends two tokens: the fixed `Constant.accessToken` and the user's stored token.
        val uploadPhotoModel = UpdatePhotoRequest(
            Constant.accessToken,
            AppcentApplication.clientPreferences.accessToken,
            base64
        )
        RestControllerFactory.customerFactory.updatePhoto(uploadPhotoModel).enqueue(object :
            AppcentCallBack<BaseResponse>() {
            override fun onSuccess(baseResponse: BaseResponse) {
                hideProgressBar()
                if (baseResponse.messageType == 1)
                {
                    showSuccessToast(baseResponse.message)
                    dataListener.onDataLoaded(true)
                }else{
                    showFailToast(baseResponse.message)
                    dataListener.onDataLoaded(false)
                }
            }

            override fun onRefreshCall() {
                uploadFromLocalPath(imgFile, dataListener)
            }
        })
    }

    /**
     * Unlike the upload, this call shows no toast in either case. The caller learns the outcome
     * only through the boolean passed to the listener.
     */
    fun deletePhoto(dataListener: IDataListener<Boolean>) {
        showProgressBar()
        val updateProfilePhotoRequest = RemoveProfilePhotoRequest(
            Constant.accessToken,
            AppcentApplication.clientPreferences.accessToken
        )
        RestControllerFactory.customerFactory.removePhoto(updateProfilePhotoRequest).enqueue(object :
            AppcentCallBack<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                hideProgressBar()
                if (response.messageType == 1) {
                    hideProgressBar()
                    dataListener.onDataLoaded(true)
                } else {
                    hideProgressBar()
                    dataListener.onDataLoaded(false)
                }
            }

            override fun onRefreshCall() {
                deletePhoto(dataListener)
            }
        })
    }

    /**
     * Shows no progress bar. The second constructor argument is passed as `null`, and only the SMS
     * flag carries the new value. On failure a fixed toast is shown and `false` is passed to the
     * listener.
     */
    fun smsStatuUpdated(smsStatus : Boolean,dataListener: IDataListener<Boolean>) {
        val newSetting = CustomerSettingRequest(AppcentApplication.clientPreferences.accessToken, null, smsStatus)
        RestControllerFactory.customerFactory.setCustomerSetting(newSetting).enqueue(object :
            AppcentCallBack<BaseResponse>() {
            override fun onSuccess(baseResponse: BaseResponse) {
                if (baseResponse.messageType == 1) {
                    dataListener.onDataLoaded(true)
                }else{
                    showFailToast("Kullanıcı ayarları güncellenemedi.")
                    dataListener.onDataLoaded(false)
                }
            }

            override fun onRefreshCall() {
                smsStatuUpdated(smsStatus, dataListener)
            }
        })
    }
}
