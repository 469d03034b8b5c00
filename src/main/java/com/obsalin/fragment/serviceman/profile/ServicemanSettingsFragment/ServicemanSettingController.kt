/*
 * Handles the serviceman settings screen: logging out, loading the profile and saving visibility
 * and SMS settings. logout clears stored session state and the launcher badge, then restarts the
 * app at SplashActivity in a fresh task. The network methods follow the shared pattern of a
 * progress bar, an enqueued request with the stored access token, a reply through IDataListener,
 * and a retry of the same call from onRefreshCall.
 */
package com.obsalin.fragment.serviceman.profile.ServicemanSettingsFragment

import android.content.Context
import android.content.Intent

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.ServicemanUpdateSettingsRequest
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

import me.leolin.shortcutbadger.ShortcutBadger

class ServicemanSettingController(mContext: Context) : BaseController(mContext) {
    fun logout() {

        // The profile, token, status and main-page flag are reset first, then backToMainPage wipes
        // all preferences with clearAll. Only accountActivated is written after that wipe.
        AppcentApplication.clientPreferences.removeServicemanProfile()
        AppcentApplication.clientPreferences.accessToken = Constant.accessToken
        AppcentApplication.clientPreferences.status = "-1"
        AppcentApplication.clientPreferences.setIsServicemanEnterMainPage(false)

        // Removes the unread count from the app's launcher icon so it does not stay after logout.
        ShortcutBadger.removeCount(context)

        backToMainPage()

    }

    /**
     * Unlike the profile controller, this passes a single false flag and does not store the
     * response in clientPreferences.
     */
    fun getServicemanProfile(dataListener: IDataListener<ServicemanProfileResponse>) {

        showProgressBar()

        RestControllerFactory.getServicemanFactory().getProfile(ServicemanProfileRequest(AppcentApplication.clientPreferences.accessToken, false))
                .enqueue(object : AppcentCallBack<ServicemanProfileResponse>() {
                    override fun onSuccess(response: ServicemanProfileResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)

                    }

                    override fun onRefreshCall() {
                        getServicemanProfile(dataListener)
                    }
                })

    }

    private fun backToMainPage() {
        AppcentApplication.clientPreferences.clearAll()
        AppcentApplication.clientPreferences.accountActivated = false
        val intent = Intent(context, SplashActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every existing activity, so back cannot return to
        // logged-in screens. NEW_TASK also allows starting from a non-Activity context. If context
        // is null, no navigation happens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context?.startActivity(intent)

    }

    /**
     * The three settings are nullable and passed to the request unchanged. On messageType 1 the
     * server's message is shown as a success toast and true is sent; any other value gives a fixed
     * fail toast and false.
     */
    fun updateSetting(isRequestsVisible: Boolean?, isPhoneVisible: Boolean?, smsStatus: Boolean?, dataListener: IDataListener<Boolean>) {

        showProgressBar()

        RestControllerFactory.getServicemanFactory().updateSettings(ServicemanUpdateSettingsRequest(AppcentApplication.clientPreferences.accessToken, isRequestsVisible, isPhoneVisible, smsStatus))
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        if (response.messageType == 1) {

                            showSuccessToast(response.message)
                            dataListener.onDataLoaded(true)
                        } else {
                            showFailToast("Kullanıcı ayarları güncellenemedi.")
                            dataListener.onDataLoaded(false)
                        }


                    }

                    override fun onRefreshCall() {
                        updateSetting(isRequestsVisible, isPhoneVisible, smsStatus, dataListener)
                    }
                })

    }
}
