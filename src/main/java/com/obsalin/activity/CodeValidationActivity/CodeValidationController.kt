/*
 * Runs the phone-code flows for customers and servicemen: requesting and verifying
 * forgotten-password codes, sending and verifying account activation codes, and looking up a
 * serviceman's situation by phone number. Every method shows the progress bar, builds a request
 * carrying the access token from the client preferences, and enqueues it on the customer or
 * serviceman REST factory. Its onSuccess hides the progress bar and branches on messageType, where
 * 1 means success. Results reach the caller through toasts and, in some methods, an IDataListener
 * that gets an Int code or the response itself. Successful activation writes the tokens and the
 * activated flag into the shared client preferences, which later requests read.
 */
package com.obsalin.activity.CodeValidationActivity

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.ActivationCodeRequest
import com.obsalin.model.BaseResponse
import com.obsalin.model.ForgotPasswordResponse
import com.obsalin.model.ForgottenPasswordRequest
import com.obsalin.model.ForgottenPasswordVerifyRequest
import com.obsalin.model.OtpVerifyModel
import com.obsalin.model.ServicemanSituationSearchResponse
import com.obsalin.utils.IDataListener

/**
 * Every method here is asynchronous and returns before the server answers, so callers must wait
 * for the listener or the toast rather than reading results after the call.
 */
class CodeValidationController(context: Context) : BaseController(context) {

    /**
     * The listener gets 1 when messageType is 1 and 2 when it is 2. It gets no call for any other
     * value, so a messageType of 3 only shows the fail toast with the server message.
     */
    fun getForgottenPasswordVerifyCustomer(
        phoneNumber: String,
        otp: String,
        dataListener: IDataListener<Int>
    ) {
        showProgressBar()
        RestControllerFactory.customerFactory
            .verifyForgottenPassword(
                ForgottenPasswordVerifyRequest(
                    AppcentApplication.getClientPreferences().accessToken, phoneNumber, otp
                )
            ).enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    hideProgressBar()
                    // Only messageType 1 counts as a verified code, and the server message is
                    // shown as the success toast.
                    if (response.messageType == 1) {
                        showSuccessToast(response.message)
                        dataListener.onDataLoaded(1)
                    } else {
                        // 2 is forwarded before the toast, but both 2 and any other failing value
                        // still show the server message.
                        if (response.messageType == 2)
                            dataListener.onDataLoaded(2)
                        showFailToast(response.message)
                    }
                }

                // Calls the whole method again with the same arguments, so the progress bar is
                // shown again and the access token is read afresh from preferences when the
                // request is rebuilt.
                override fun onRefreshCall() {
                    getForgottenPasswordVerifyCustomer(
                        phoneNumber,
                        otp,
                        dataListener
                    )
                }
            })
    }

    /**
     * Follows the same listener codes as the customer variant, but it goes through the serviceman
     * factory and parses a ForgotPasswordResponse.
     */
    fun getForgottenPasswordVerifyServiceman(
        phoneNumber: String,
        otp: String,
        dataListener: IDataListener<Int>
    ) {
        showProgressBar()
        RestControllerFactory.servicemanFactory
            .verifyForgottenPassword(
                ForgottenPasswordVerifyRequest(
                    AppcentApplication.getClientPreferences().accessToken, phoneNumber, otp
                )
            ).enqueue(object : AppcentCallBack<ForgotPasswordResponse>() {
                override fun onSuccess(response: ForgotPasswordResponse) {
                    hideProgressBar()
                    if (response.messageType == 1) {
                        showSuccessToast(response.message)
                        dataListener.onDataLoaded(1)
                    } else {
                        if (response.messageType == 2)
                            dataListener.onDataLoaded(2)
                        showFailToast(response.message)
                    }
                }

                override fun onRefreshCall() {
                    getForgottenPasswordVerifyServiceman(
                        phoneNumber,
                        otp,
                        dataListener
                    )
                }
            })
    }

    /**
     * There is no listener, so the caller learns whether the SMS was requested only from the
     * toast.
     */
    fun getForgottenPasswordCustomer(phoneNumber: String) {
        showProgressBar()
        RestControllerFactory.customerFactory
            .forgottenPassword(
                ForgottenPasswordRequest(
                    AppcentApplication.getClientPreferences().accessToken, phoneNumber
                )
            ).enqueue(object : AppcentCallBack<ForgotPasswordResponse>() {
                override fun onSuccess(response: ForgotPasswordResponse) {
                    hideProgressBar()
                    if (response.messageType == 1)
                        // Shows fixed text here instead of response.message, while failures show
                        // the server's message.
                        showSuccessToast("SMS kodu gönderildi")
                    else
                        showFailToast(response.message)
                }

                override fun onRefreshCall() {
                    getForgottenPasswordCustomer(phoneNumber)
                }
            })
    }

    /**
     * This mirrors the customer request but goes through the serviceman factory, with the same
     * toast-only outcome.
     */
    fun getForgottenPasswordServiceman(phoneNumber: String) {
        showProgressBar()
        RestControllerFactory.servicemanFactory
            .forgottenPassword(
                ForgottenPasswordRequest(
                    AppcentApplication.getClientPreferences().accessToken, phoneNumber
                )
            ).enqueue(object : AppcentCallBack<ForgotPasswordResponse>() {
                override fun onSuccess(response: ForgotPasswordResponse) {
                    hideProgressBar()
                    if (response.messageType == 1)
                        showSuccessToast("SMS kodu gönderildi")
                    else
                        showFailToast(response.message)
                }

                override fun onRefreshCall() {
                    getForgottenPasswordServiceman(phoneNumber)
                }
            })
    }

    /**
     * Phone number and code are null, so the request carries only the access token.
     */
    fun sendActivationCodeToCustomer() {
        showProgressBar()
        RestControllerFactory.customerFactory
            .sendActivationCode(
                ActivationCodeRequest(
                    AppcentApplication.getClientPreferences().accessToken, null, null
                )
            ).enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    if (response.messageType == 1) {
                        showSuccessToast("Aktivasyon kodu gönderildi")
                    } else
                        showFailToast(response.message)
                    // Here the progress bar is hidden after the toast, unlike the
                    // forgotten-password methods, which hide it first.
                    hideProgressBar()
                }

                override fun onRefreshCall() {
                    sendActivationCodeToCustomer()
                }

            })
    }

    /**
     * On failure the listener gets the raw messageType, so a server value of 3 arrives as 3.
     * Unlike the forgotten-password methods, every outcome reaches the listener.
     */
    fun verifyActivationCodeForCustomer(
        phoneNumber: String,
        activationCode: String,
        dataListener: IDataListener<Int>
    ) {
        showProgressBar()
        RestControllerFactory.customerFactory
            .verifyActivationCode(
                ActivationCodeRequest(
                    AppcentApplication.getClientPreferences().accessToken, phoneNumber, activationCode
                )
            ).enqueue(object : AppcentCallBack<OtpVerifyModel>() {
                override fun onSuccess(response: OtpVerifyModel) {
                    if (response.messageType == 1) {
                        // The preference writes come before the listener call, so a listener that
                        // reads the stored phone number, tokens or activated flag sees the new
                        // values.
                        AppcentApplication.getClientPreferences().phoneNumber = phoneNumber
                        AppcentApplication.getClientPreferences().nextToken = response.nextToken
                        AppcentApplication.getClientPreferences().refreshToken = response.refreshToken
                        AppcentApplication.getClientPreferences().isAccountActivated = true
                        dataListener.onDataLoaded(1)
                    } else {
                        showFailToast(response.message)
                        // No success toast is shown on the success path. The listener's 1 is the
                        // only signal there.
                        dataListener.onDataLoaded(response.messageType)
                    }
                    // The progress bar stays up until the listener has run.
                    hideProgressBar()
                }

                override fun onRefreshCall() {
                    verifyActivationCodeForCustomer(
                        phoneNumber,
                        activationCode,
                        dataListener
                    )
                }

            })
    }

    /**
     * The serviceman endpoint takes a plain map whose only key is "AccessToken" instead of an
     * ActivationCodeRequest.
     */
    fun sendActivationCodeToServiceman() {
        val map = HashMap<String, String>()
        map["AccessToken"] = AppcentApplication.getClientPreferences().accessToken
        showProgressBar()
        RestControllerFactory.servicemanFactory
            .sendActivationCode(map).enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    if (response.messageType == 1) {
                        showSuccessToast("Aktivasyon kodu gönderildi.")
                    } else
                        showFailToast(response.message)
                    hideProgressBar()
                }

                override fun onRefreshCall() {
                    sendActivationCodeToServiceman()
                }

            })
    }

    /**
     * The request sends null instead of phoneNumber, yet the phone number is still stored locally
     * when messageType is 1.
     */
    fun verifyActivationCodeForServiceman(
        phoneNumber: String,
        activationCode: String,
        dataListener: IDataListener<Int>
    ) {
        showProgressBar()
        RestControllerFactory.servicemanFactory
            .verifyActivationCode(
                ActivationCodeRequest(
                    AppcentApplication.getClientPreferences().accessToken, null,
                    activationCode
                )
            ).enqueue(object : AppcentCallBack<OtpVerifyModel>() {
                override fun onSuccess(response: OtpVerifyModel) {
                    if (response.messageType == 1) {
                        AppcentApplication.getClientPreferences().phoneNumber = phoneNumber
                        AppcentApplication.getClientPreferences().nextToken = response.nextToken
                        AppcentApplication.getClientPreferences().refreshToken = response.refreshToken
                        AppcentApplication.getClientPreferences().isAccountActivated = true
                        dataListener.onDataLoaded(1)
                    } else {
                        // An already verified activation code still counts as success
                        if (response.message.contains("ActivationCodeVerify")){
                            // This branch takes the tokens from the non-1 response and leaves the
                            // stored phone number unchanged, unlike the messageType 1 branch. The
                            // listener still gets 1, so callers cannot tell the two apart.
                            AppcentApplication.getClientPreferences().nextToken = response.nextToken
                            AppcentApplication.getClientPreferences().refreshToken = response.refreshToken
                            AppcentApplication.getClientPreferences().isAccountActivated = true
                            dataListener.onDataLoaded(1)
                        }
                        else{
                            // Any other failure forwards the raw messageType, as in the customer
                            // variant.
                            showFailToast(response.message)
                            dataListener.onDataLoaded(response.messageType)
                        }

                    }
                    // The progress bar is hidden after every branch has notified the listener.
                    hideProgressBar()
                }

                override fun onRefreshCall() {
                   verifyActivationCodeForServiceman(
                        phoneNumber,
                        activationCode,
                        dataListener
                    )
                }

            })
    }

    /**
     * The map sends the keys "AccessToken" and "PhoneNumber". The listener gets the whole response
     * only when messageType is 1.
     */
    fun getServicemanSituationSearch(
        phoneNumber: String,
        dataListener: IDataListener<ServicemanSituationSearchResponse>
    ) {
        showProgressBar()
        val map = HashMap<String, String>()
        map["AccessToken"] = AppcentApplication.getClientPreferences().accessToken
        map["PhoneNumber"] = phoneNumber
        RestControllerFactory.servicemanFactory
            .servicemanSituationSearch(map)
            .enqueue(object : AppcentCallBack<ServicemanSituationSearchResponse>() {
                override fun onSuccess(response: ServicemanSituationSearchResponse) {
                    hideProgressBar()
                    if (response.messageType == 1) {
                        dataListener.onDataLoaded(response)
                    } else
                        showFailToast(response.message)
                }

                // Retries with the same phone number and listener, and a new map is built with the
                // current access token.
                override fun onRefreshCall() {
                    getServicemanSituationSearch(
                        phoneNumber,
                        dataListener
                    )
                }
            })
    }
}
