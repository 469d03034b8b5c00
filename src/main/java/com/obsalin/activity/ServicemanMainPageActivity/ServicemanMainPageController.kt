/*
 * Wraps four serviceman API calls that read the access token from
 * AppcentApplication.clientPreferences, enqueue the request asynchronously and pass the result to
 * an IDataListener from onSuccess. Each call's AppcentCallBack implements onRefreshCall by calling
 * the same method again with the same arguments. The contract check and approval calls send a
 * ContractRequest. getAgreements sends the token as an "AccessToken" header instead. Only
 * getAgreements shows and hides the BaseController progress bar.
 */
package com.obsalin.activity.ServicemanMainPageActivity

import android.content.Context

import com.dengage.sdk.DengageManager
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.CheckContractsResponse
import com.obsalin.model.ContractRequest
import com.obsalin.model.ContractResult
import com.obsalin.model.CurrentContracts
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

class ServicemanMainPageController(context: Context) : BaseController(context) {
    fun getServicemanProfile(dataListener: IDataListener<ServicemanProfileResponse>) {
        val request = ServicemanProfileRequest(AppcentApplication.clientPreferences.accessToken, false, false)
        RestControllerFactory.servicemanFactory.getProfile(request).enqueue(object : AppcentCallBack<ServicemanProfileResponse>() {
            override fun onSuccess(response: ServicemanProfileResponse) {
                // The profile guid becomes the DengageManager contact key before the listener gets
                // the response, so listeners run after that step.
                DengageManager.getInstance(context).setContactKey(response.profile.guid)
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                // The retry builds a new request rather than resending the old one, so it reads
                // the token from clientPreferences again.
                getServicemanProfile(dataListener)
            }
        })
    }

    fun checkLatestContract(dataListener: IDataListener<CheckContractsResponse>) {
        // The contract-id slot is null here, while saveLatestContractApprove fills the same
        // ContractRequest slot with the chosen id.
        val request = ContractRequest(Constant.accessToken, AppcentApplication.clientPreferences.accessToken, null)
        RestControllerFactory.servicemanFactory.checkContractUpdated(request).enqueue(object : AppcentCallBack<CheckContractsResponse>() {
            override fun onSuccess(response: CheckContractsResponse) {
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                checkLatestContract(dataListener)
            }
        })
    }

    fun getAgreements(dataListener: IDataListener<CurrentContracts>) {
        val headers = mutableMapOf<String, String>()
        headers["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        // The bar is shown before the call is enqueued and hidden in onSuccess before the listener
        // runs. A retry through onRefreshCall shows it again.
        showProgressBar()
        RestControllerFactory.servicemanFactory.getContracts(headers).enqueue(object : AppcentCallBack<CurrentContracts>() {
            override fun onSuccess(response: CurrentContracts) {
                hideProgressBar()
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                getAgreements(dataListener)
            }
        })
    }

    fun saveLatestContractApprove(contractId: String?, dataListener: IDataListener<Boolean>) {
        // Passes the chosen contractId; the listener receives response.result.
        val request = ContractRequest(Constant.accessToken, AppcentApplication.clientPreferences.accessToken, contractId)
        RestControllerFactory.servicemanFactory.saveLatestContractApprove(request).enqueue(object : AppcentCallBack<ContractResult>() {
            override fun onSuccess(response: ContractResult) {
                dataListener.onDataLoaded(response.result)
            }

            override fun onRefreshCall() {
                saveLatestContractApprove(contractId, dataListener)
            }
        })
    }
}
