/*
 * Sends forgotten-password requests for customers and servicemen, which differ only in the service
 * factory used, and reports the outcome through toasts and an IDataListener. Each method shows the
 * progress bar, enqueues a ForgottenPasswordRequest built from the stored client access token and
 * the phone number, and hides the bar when onSuccess runs.
 */
package com.obsalin.activity.ForgottenPasswordActivity

import android.content.Context
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.ForgotPasswordResponse
import com.obsalin.model.ForgottenPasswordRequest
import com.obsalin.utils.IDataListener

class ForgottenPasswordController(context: Context) : BaseController(context) {

    fun getForgottenPasswordCustomer(
            phoneNumber: String,
            dataListener: IDataListener<Boolean>
    ) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory()
                .forgottenPassword(
                        ForgottenPasswordRequest(
                                AppcentApplication.clientPreferences.accessToken,
                                phoneNumber)
                ).enqueue(object : AppcentCallBack<ForgotPasswordResponse>() {
                    override fun onSuccess(response: ForgotPasswordResponse) {
                        hideProgressBar()
                        // A messageType of 1 counts as success: the listener gets true and a
                        // success toast follows. Any other value shows the server's message as a
                        // failure toast and does not call the listener, so the listener only ever
                        // receives true.
                        if (response.messageType == 1) {
                            dataListener.onDataLoaded(true)
                            showSuccessToast("SMS kodu gönderildi")
                        } else
                            showFailToast(response.message)
                    }

                    // A retry calls the whole method again, which shows the progress bar anew and
                    // rebuilds the request with the token stored at that moment.
                    override fun onRefreshCall() {
                        getForgottenPasswordCustomer(phoneNumber, dataListener)
                    }
                })
    }

    fun getForgottenPasswordServiceman(
            phoneNumber: String,
            dataListener: IDataListener<Boolean>
    ) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory()
                .forgottenPassword(
                        ForgottenPasswordRequest(
                                AppcentApplication.clientPreferences.accessToken,
                                phoneNumber)
                ).enqueue(object : AppcentCallBack<ForgotPasswordResponse>() {
                    override fun onSuccess(response: ForgotPasswordResponse) {
                        hideProgressBar()
                        // The same messageType rule applies as in the customer flow; only the
                        // serviceman factory differs.
                        if (response.messageType == 1) {
                            dataListener.onDataLoaded(true)
                            showSuccessToast("SMS kodu gönderildi")
                        } else
                            showFailToast(response.message)
                    }

                    override fun onRefreshCall() {
                        getForgottenPasswordServiceman(phoneNumber, dataListener)
                    }
                })
    }
}
