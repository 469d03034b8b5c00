/*
 * Wraps the server calls behind the serviceman registration screen: the city, district and
 * service-group lookups, the signup call, and building the signup body. Each request method shows
 * the progress bar and enqueues an asynchronous call that carries the stored access token. On
 * success it hides the bar and hands the result to the caller's IDataListener. Each callback's
 * onRefreshCall re-runs the same method with the same arguments. createServicemanRegisterData
 * builds the Serviceman body that signup posts, and a successful signup replaces the stored access
 * token.
 */
package com.obsalin.activity.RegisterServicemanDetailsActivity

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.ApplicationDistrictResponse
import com.obsalin.model.ApplicationDistrictsRequest
import com.obsalin.model.BaseResponse
import com.obsalin.model.City
import com.obsalin.model.Customer
import com.obsalin.model.District
import com.obsalin.model.RegisterResponse
import com.obsalin.model.Service
import com.obsalin.model.ServiceGroup
import com.obsalin.model.Serviceman
import com.obsalin.utils.IDataListener

class RegisterServicemanDetailsController(context: Context) : BaseController(context) {

    /**
     * Sends only the access token in the query map, unlike the customer-side version, which also
     * sends IsCustomer.
     */
    fun getLocations(dataListener: IDataListener<List<City>?>) {
        val map = HashMap<String, Any?>()
        map["AccessToken"] = AppcentApplication.getClientPreferences().accessToken

        showProgressBar()

        RestControllerFactory.getApplicationFactory()
                .getCities(map).enqueue(object : AppcentCallBack<List<City>>() {
                    override fun onSuccess(response: List<City>) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }

                    override fun onRefreshCall() {
                        getLocations(dataListener)
                    }
                })
    }

    /**
     * Only the districts list from the response is passed on, and the listener type allows both a
     * null list and null entries.
     */
    fun getDistricts(countyId: String, dataListener: IDataListener<List<District?>?>){
        showProgressBar()
        RestControllerFactory.getApplicationFactory()
                .getDistricts(ApplicationDistrictsRequest(AppcentApplication.getClientPreferences().accessToken,countyId)).enqueue(object : AppcentCallBack<ApplicationDistrictResponse>(){
                    override fun onSuccess(response: ApplicationDistrictResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.districts)

                    }

                    override fun onRefreshCall() {
                        getDistricts(countyId,dataListener)
                    }

                })
    }

    fun getServices(dataListener: IDataListener<List<ServiceGroup>?>) {
        val map = HashMap<String, String>()
        map["AccessToken"] = AppcentApplication.getClientPreferences().accessToken
        showProgressBar()

        RestControllerFactory.getApplicationFactory()
                .getCustomerServices(map).enqueue(object : AppcentCallBack<List<ServiceGroup>>() {
                    override fun onSuccess(response: List<ServiceGroup>) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }

                    override fun onRefreshCall() {
                        getServices(dataListener)
                    }
                })
    }

    /**
     * A messageType of 1 counts as success: the returned token is saved as the access token before
     * the listener gets true. Any other value yields false and leaves the stored token unchanged.
     */
    fun signup(servicemanSignupRequest: Serviceman, dataListener: IDataListener<Boolean?>) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory()
                .signup(servicemanSignupRequest).enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        if (response.messageType == 1) {
                            AppcentApplication.getClientPreferences().accessToken = response.token
                            dataListener.onDataLoaded(true)
                        } else {
                            dataListener.onDataLoaded(false)
                        }
                    }

                    override fun onRefreshCall() {
                        signup(servicemanSignupRequest, dataListener)
                    }

                })

    }

    /**
     * Keeps only services whose isSelected is true, so three services with the first and third
     * selected give a two-id list. It also overwrites the customer's accessToken and
     * gcmRegistrationId with the stored access token and Firebase token, which changes the passed
     * Customer as well. A selected service with a null id throws at the !! check.
     */
    fun createServicemanRegisterData(customer: Customer, serviceList: List<Service>, cityId: String, countyId: String, districtId: String) : Serviceman{
        val serviceIdList = ArrayList<String>()
        for (service in serviceList) {
            if (service.isSelected) {
                serviceIdList.add(service.id!!)
            }
        }
        customer.accessToken = AppcentApplication.getClientPreferences().accessToken
        customer.gcmRegistrationId = AppcentApplication.getClientPreferences().firebaseToken
        // Arguments are positional, so their order must match the Serviceman constructor's
        // parameter order.
        return Serviceman(customer.accessToken, customer.email, customer.gcmRegistrationId, customer.deviceTypeDetail, customer.deviceTypeId, customer.firstName, customer.lastName, customer.apnsDeviceToken, customer.allowedToCommunicate, customer.password, customer.phoneNumber, customer.birthDate, customer.identityNumber, cityId, countyId, districtId, serviceIdList, customer.facebookCode)
    }


}
