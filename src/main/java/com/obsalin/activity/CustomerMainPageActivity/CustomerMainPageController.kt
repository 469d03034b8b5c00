/*
 * Fetches customer main-page data (service groups, contract status, agreements and profile) and
 * records contract approval over REST, handing each result to a caller-supplied IDataListener.
 * Each public method builds its request from the access token kept in
 * AppcentApplication.clientPreferences and enqueues it on a factory-provided service. Each
 * callback implements two hooks: onSuccess forwards the response, and onRefreshCall calls the same
 * method again with the same arguments, so the request is rebuilt and resent. getProfile also
 * writes location data back into clientPreferences and sets the DengageManager contact key.
 */
package com.obsalin.activity.CustomerMainPageActivity

import android.content.Context
import com.dengage.sdk.DengageManager
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.AppcentCallBackTest
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.CheckContractsResponse
import com.obsalin.model.ContractRequest
import com.obsalin.model.ContractResult
import com.obsalin.model.CurrentContracts
import com.obsalin.model.CustomerProfile
import com.obsalin.model.EchoResponse
import com.obsalin.model.ServiceGroup
import com.obsalin.model.UserLocation
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

class CustomerMainPageController(context: Context) : BaseController(context) {

    fun getServices(dataListener: IDataListener<List<ServiceGroup>>) {
        // The token is read at call time, so a retry through onRefreshCall picks up whatever token
        // clientPreferences holds at that moment.
        val headerMap = HashMap<String, String>()
        headerMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        // The response type is nullable here, unlike the other calls, so onSuccess has to handle a
        // null body.
        RestControllerFactory.getApplicationFactory().getCustomerServices(headerMap).enqueue(object : AppcentCallBack<List<ServiceGroup>?>() {
            override fun onSuccess(response: List<ServiceGroup>?) {
                if (response != null)
                    dataListener.onDataLoaded(response)
                else
                    // An empty body triggers a new request that forwards its result to the original listener
                    getServices(object : IDataListener<List<ServiceGroup>> {
                        override fun onDataLoaded(data: List<ServiceGroup>) {
                            dataListener.onDataLoaded(data)
                        }

                    })
            }

            override fun onRefreshCall() {
                getServices(dataListener)
            }
        })
    }

    fun checkLatestContract(dataListener: IDataListener<CheckContractsResponse>) {
        // Two tokens are sent, the Constant one first and the stored client token second; the
        // third argument is null here, whereas saveLatestContractApprove fills it with the
        // contract id.
        val contractRequest = ContractRequest(
                Constant.accessToken,
                AppcentApplication.clientPreferences.accessToken,
                null)
        RestControllerFactory.getCustomerFactory().checkContractUpdated(contractRequest).enqueue(object : AppcentCallBack<CheckContractsResponse>() {
            override fun onSuccess(response: CheckContractsResponse) {
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                checkLatestContract(dataListener)
            }
        })
    }

    fun getAgreements(dataListener: IDataListener<CurrentContracts>) {
        val headerMap = HashMap<String, String>()
        headerMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        // The progress bar is shown before enqueueing and hidden only inside onSuccess; a refresh
        // calls getAgreements again, which shows the bar once more before the new request.
        showProgressBar()
        RestControllerFactory.getCustomerFactory().getContracts(headerMap).enqueue(object : AppcentCallBack<CurrentContracts>() {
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
        val contractRequest = ContractRequest(
                Constant.accessToken,
                AppcentApplication.clientPreferences.accessToken,
                contractId)
        RestControllerFactory.getCustomerFactory().saveLatestContractApprove(contractRequest)
                .enqueue(object : AppcentCallBack<ContractResult>() {
                    override fun onSuccess(response: ContractResult) {
                        // Only the result field of ContractResult reaches the listener, so callers
                        // see just a Boolean.
                        dataListener.onDataLoaded(response.result)
                    }

                    override fun onRefreshCall() {
                        saveLatestContractApprove(contractId, dataListener)
                    }
                })
    }

    private fun findUserLocation(countyId: String): UserLocation? {
        val citiesData = AppcentApplication.clientPreferences.citiesData
        if (!citiesData.isNullOrEmpty())
            for (cityData in citiesData)
                for (county in cityData.counties!!)
                    if (county.id == countyId) {
                        return UserLocation(cityData.cityName, cityData.id, county.countyName, countyId)
                    }
        return null
    }

    fun getProfile(dataListener: IDataListener<CustomerProfile>) {
        val headerMap = HashMap<String, String>()
        headerMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        RestControllerFactory.getCustomerFactory().getProfile(headerMap).enqueue(object : AppcentCallBack<CustomerProfile>() {
            override fun onSuccess(response: CustomerProfile) {
                // The listener runs before the location fields below are saved, so code inside it
                // that reads clientPreferences still sees the previous guideLocation and
                // userLocation.
                dataListener.onDataLoaded(response)
                // The profile guid becomes the DengageManager contact key on every successful
                // profile load.
                DengageManager.getInstance(context).setContactKey(response.profile.guid)
                val profile = response.profile
                // Locations are stored only when city name, city id, county name and county id are
                // all non-empty; if any of them is null or empty, both stored locations keep their
                // old values.
                if (!profile.cityName.isNullOrEmpty() && !profile.cityId.isNullOrEmpty() && !profile.countyName.isNullOrEmpty() && !profile.countyId.isNullOrEmpty()) {
                    // guideLocation and userLocation receive two separate UserLocation instances
                    // built from the same four values.
                    AppcentApplication.clientPreferences.guideLocation = UserLocation(profile.cityName!!, profile.cityId!!, profile.countyName!!, profile.countyId!!)
                    AppcentApplication.clientPreferences.userLocation = UserLocation(profile.cityName!!, profile.cityId!!, profile.countyName!!, profile.countyId!!)
                }
            }

            override fun onRefreshCall() {
                getProfile(dataListener)
            }
        })
    }

    fun getTokenTest(dataListener: IDataListener<EchoResponse>) {
        val headerMap = HashMap<String, String>()
        headerMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        // This call uses AppcentCallBackTest rather than AppcentCallBack, so its success and
        // refresh handling follows that class.
        RestControllerFactory.getApplicationFactory().tokenTest(headerMap).enqueue(object : AppcentCallBackTest<EchoResponse>() {
            override fun onSuccess(response: EchoResponse) {
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                getTokenTest(dataListener)
            }
        })
    }
}
