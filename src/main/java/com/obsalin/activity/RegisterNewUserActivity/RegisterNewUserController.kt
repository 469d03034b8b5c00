/*
 * Asks the server whether a phone number is acceptable and fetches the customer or serviceman
 * agreements, all as Retrofit calls enqueued with AppcentCallBack. Each request carries the access
 * token from clientPreferences, and every result goes back through an IDataListener. Each
 * onRefreshCall re-runs its own method with the same arguments, so a fresh Call is built, because
 * a Retrofit Call cannot be enqueued twice. Both agreement fetches show the progress bar before
 * enqueueing and pass null to the listener on failure, so their listeners must accept null.
 */
package com.obsalin.activity.RegisterNewUserActivity

import android.content.Context
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.CurrentContracts
import com.obsalin.model.PhoneControlResponse
import com.obsalin.model.PhoneEmailControlRequest
import com.obsalin.utils.IDataListener
import retrofit2.Call

class RegisterNewUserController(context: Context) : BaseController(context) {
    /**
     * KULLANICI TELEFON NUMARASI VALIDASYONU YAPAN SERVICE METHODU
     */
    fun phoneControl(phoneNumber: String, dataListener: IDataListener<PhoneControlResponse>) {
        // The request body holds the access token and the phone number, and its third argument is
        // passed empty.
        val phoneControlRequest = RestControllerFactory.servicemanFactory
            .checkServicemanPhone(
                PhoneEmailControlRequest(
                    AppcentApplication.clientPreferences.accessToken,
                    phoneNumber, ""
                )
            )
        phoneControlRequest.enqueue(object : AppcentCallBack<PhoneControlResponse>() {
            override fun onSuccess(phoneControlResponse: PhoneControlResponse) {
                // When messageType is 0, the listener still gets the response and the server's
                // message is also shown as a fail toast. Any other value only forwards the
                // response.
                if (phoneControlResponse.messageType == 0) {
                    dataListener.onDataLoaded(phoneControlResponse)
                    showFailToast(phoneControlResponse.message)
                } else dataListener.onDataLoaded(phoneControlResponse)
            }

            override fun onRefreshCall() {
                phoneControl(phoneNumber, dataListener)
            }
        })
    }

    /**
     * MÜŞTERİ SÖZLEŞMELERİNİ ALMAYA YARAYAN METHOD
     */
    fun getCustomerAgreements(dataListener: IDataListener<CurrentContracts?>) {
        // The agreement endpoints take the token as an AccessToken header, not in a request body.
        val headerParams = HashMap<String, String>()
        headerParams["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        showProgressBar()
        val currentContractsRequest = RestControllerFactory.customerFactory
            .getContracts(headerParams)
        currentContractsRequest.enqueue(object : AppcentCallBack<CurrentContracts>() {
            override fun onSuccess(currentContracts: CurrentContracts) {
                hideProgressBar()
                dataListener.onDataLoaded(currentContracts)
            }

            override fun onRefreshCall() {
                getCustomerAgreements(dataListener)
            }

            // super.onFailure runs first so the base callback's own handling happens, then null
            // tells the caller no agreements came back.
            override fun onFailure(call: Call<CurrentContracts>, t: Throwable) {
                super.onFailure(call, t)
                dataListener.onDataLoaded(null)
            }
        })
    }

    /**
     * USTA SÖZLEŞMELERİNİ ALMAYA YARAYAN METHOD
     */
    fun getServicemanAgreements(dataListener: IDataListener<CurrentContracts?>) {
        val headerParams = HashMap<String, String>()
        headerParams["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        showProgressBar()
        // This is the same flow as getCustomerAgreements, but it goes through servicemanFactory
        // instead of customerFactory.
        val currentContractsRequest = RestControllerFactory.servicemanFactory
            .getContracts(headerParams)
        currentContractsRequest.enqueue(object : AppcentCallBack<CurrentContracts>() {
            override fun onSuccess(currentContracts: CurrentContracts) {
                hideProgressBar()
                dataListener.onDataLoaded(currentContracts)
            }

            override fun onRefreshCall() {
                getServicemanAgreements(dataListener)
            }

            override fun onFailure(call: Call<CurrentContracts>, t: Throwable) {
                super.onFailure(call, t)
                dataListener.onDataLoaded(null)
            }
        })
    }
}
