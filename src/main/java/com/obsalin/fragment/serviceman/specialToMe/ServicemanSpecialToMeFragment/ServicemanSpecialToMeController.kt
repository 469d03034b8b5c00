/*
 * Wraps three asynchronous server requests: a QR code, a special-for-me list and a serviceman
 * point value. Each method shows the progress bar and enqueues the call. On success it hides the
 * bar and hands the parsed response to the caller's listener. The QR and point requests send the
 * access token in headers, while the list request sends it in the request body. Each callback's
 * onRefreshCall reruns its own method with the same listener.
 */
package com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.QRCode
import com.obsalin.model.servicemanModel.specialforme.ServicemanPoint
import com.obsalin.model.servicemanModel.specialforme.SpecialForMeListResponse
import com.obsalin.model.servicemanModel.specialforme.SpecialForMeRequest
import com.obsalin.utils.IDataListener

import java.util.HashMap

class ServicemanSpecialToMeController(context: Context) : BaseController(context) {

    fun getQRCode(dataListener: IDataListener<QRCode>){
        val headerMap = HashMap<String, String>()
        // Read at call time, so a rerun through onRefreshCall sends whatever token is stored by
        // then.
        headerMap["AccessToken"] = AppcentApplication.clientPreferences.getAccessToken()

        showProgressBar()
        val call = RestControllerFactory.servicemanFactory.getQRCode(headerMap)
        call.enqueue(object : AppcentCallBack<QRCode>() {
            override fun onSuccess(response: QRCode) {
                hideProgressBar()
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                // The rerun calls showProgressBar again before the new request.
                getQRCode(dataListener)
            }
        })
    }

    fun fetchSpecialToMe(dataListener: IDataListener<SpecialForMeListResponse>) {
        showProgressBar()
        // Unlike the other two requests, the token travels inside the request object rather than a
        // header.
        val call = RestControllerFactory.servicemanFactory.fetchSpecialToMeList(
            SpecialForMeRequest(accessToken = AppcentApplication.clientPreferences.accessToken)
        )
        call.enqueue(object : AppcentCallBack<SpecialForMeListResponse>() {
            override fun onSuccess(response: SpecialForMeListResponse) {
                hideProgressBar()
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                fetchSpecialToMe(dataListener)
            }
        })
    }

    fun getServicemanPoint(dataListener: IDataListener<ServicemanPoint>) {
        showProgressBar()

        val headerMap = HashMap<String, String>()
        headerMap["AccessToken"] = AppcentApplication.clientPreferences.getAccessToken()
        // The point request identifies the user by the stored phone number as well as the token.
        headerMap["PhoneNumber"] = AppcentApplication.clientPreferences.getPhoneNumber()

        val call = RestControllerFactory.servicemanFactory.getServicemanPoint(
            headerMap
        )
        call.enqueue(object : AppcentCallBack<ServicemanPoint>() {
            override fun onSuccess(response: ServicemanPoint) {
                hideProgressBar()
                dataListener.onDataLoaded(response)

            }

            override fun onRefreshCall() {
                // Reruns the whole method, so both headers are rebuilt from the current
                // preferences.
                getServicemanPoint( dataListener)
            }
        })
    }
}
