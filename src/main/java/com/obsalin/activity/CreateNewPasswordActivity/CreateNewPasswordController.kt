/*
 * Submits the new password to the customer or serviceman backend and, on success, stores the
 * returned session data in the shared client preferences. Both methods build the same
 * ChangePassword payload from the stored access token plus phone, password and OTP, show the
 * progress bar and enqueue the call. Only a messageType of 1 counts as success: it saves the
 * phone, nextToken, refreshToken and the activated flag, then calls the listener with true. Any
 * other type shows the server message as a toast and leaves the listener uncalled.
 */
package com.obsalin.activity.CreateNewPasswordActivity

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.ChangePassword
import com.obsalin.model.OtpVerifyModel
import com.obsalin.utils.IDataListener

class CreateNewPasswordController(context: Context) : BaseController(context) {

    fun setCustomerPassword(
        phone: String,
        otp: String,
        password: String,
        dataListener: IDataListener<Boolean>
    ) {
        // Shown before enqueueing; both outcomes of onSuccess hide it again.
        showProgressBar()
        // The access token is read while the payload is built, so a retry through onRefreshCall
        // uses whatever token is stored at that moment.
        RestControllerFactory.getCustomerFactory()
            .changePassword(
                ChangePassword(
                    AppcentApplication.clientPreferences.accessToken,
                    phone,
                    password,
                    otp
                )
            )
            .enqueue(object : AppcentCallBack<OtpVerifyModel>() {
                override fun onSuccess(response: OtpVerifyModel) {
                    hideProgressBar()
                    // Preferences are written before the listener fires, so anything it triggers
                    // can already read the new tokens and phone.
                    if (response.messageType == 1) {
                        AppcentApplication.clientPreferences.phoneNumber = phone
                        AppcentApplication.clientPreferences.nextToken = response.nextToken
                        AppcentApplication.clientPreferences.refreshToken = response.refreshToken
                        AppcentApplication.clientPreferences.accountActivated = true
                        dataListener.onDataLoaded(true)
                    }
                    else
                    {
                        // The listener is not called here, so the screen stays open for another
                        // attempt.
                        showFailToast(response.message)
                    }
                }

                override fun onRefreshCall() {
                    // Re-runs the whole method with identical arguments, which shows the progress
                    // bar again and rebuilds the payload.
                    setCustomerPassword(phone, otp, password, dataListener)
                }
            })
    }

    /**
     * Same flow as setCustomerPassword; it differs only in using the serviceman factory and in
     * calling itself on refresh.
     */
    fun setServicemanPassword(
        phone: String,
        otp: String,
        password: String,
        dataListener: IDataListener<Boolean>
    ) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory()
            .changePassword(
                ChangePassword(
                    AppcentApplication.clientPreferences.accessToken,
                    phone,
                    password,
                    otp
                )
            )
            .enqueue(object : AppcentCallBack<OtpVerifyModel>() {
                override fun onSuccess(response: OtpVerifyModel) {
                    hideProgressBar()
                    if (response.messageType == 1) {
                        AppcentApplication.clientPreferences.phoneNumber = phone
                        AppcentApplication.clientPreferences.nextToken = response.nextToken
                        AppcentApplication.clientPreferences.refreshToken = response.refreshToken
                        AppcentApplication.clientPreferences.accountActivated = true
                        dataListener.onDataLoaded(true)
                    }
                    else
                    {
                        showFailToast(response.message)
                    }
                }

                override fun onRefreshCall() {
                    setServicemanPassword(phone, otp, password, dataListener)
                }
            })
    }
}
