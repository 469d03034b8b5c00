/*
 * Drives the customer registration details screen: the signup call, a phone and email availability
 * check, and the city lookup. Requests carry the stored access token and run asynchronously, and
 * each onRefreshCall repeats the same method with the same arguments. A successful signup stores
 * the returned token and moves on to code validation for the entered phone number.
 */
package com.obsalin.activity.RegisterUserDetailsActivity

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.BaseResponse
import com.obsalin.model.City
import com.obsalin.model.Customer
import com.obsalin.model.PhoneControlResponse
import com.obsalin.model.PhoneEmailControlRequest
import com.obsalin.model.RegisterResponse
import com.obsalin.utils.IDataListener

class RegisterUserDetailsController(context: Context): BaseController(context) {

    /**
     * Results go to toasts and navigation rather than to a listener. A messageType of 1 is
     * success, and any other value shows the server message as a failure toast.
     */
    fun registerCustomer(customer: Customer) {

        showProgressBar()
        RestControllerFactory.getCustomerFactory()
                .signup(customer).enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        if (response.messageType == 1) {
                            LogFirebaseEvent("Cs_Start_SignUp_PersonalInfo")
                            showSuccessToast(response.message)
                            // The token is stored before navigating. If the controller has no
                            // context, context!! throws.
                            AppcentApplication.getClientPreferences().accessToken = response.token
                            NavigationHelper.startCodeValidationActivity(context!!, customer.phoneNumber, true)
                        } else {
                            showFailToast(response.message)
                        }

                    }

                    override fun onRefreshCall() {
                        registerCustomer(customer)
                    }

                })
    }

    /**
     * No progress bar is shown here. The listener receives the response whatever its messageType,
     * and when messageType is 0 the server message is also shown as a failure toast after the
     * listener has run.
     */
    fun phoneControl(email: String, phone: String, dataListener: IDataListener<PhoneControlResponse>) {
        RestControllerFactory.getServicemanFactory()
                .checkServicemanPhone(PhoneEmailControlRequest(AppcentApplication.getClientPreferences().accessToken, phone, email))
                .enqueue(object : AppcentCallBack<PhoneControlResponse>() {
                    override fun onSuccess(response: PhoneControlResponse) {
                        if(response.messageType == 0 ){
                            dataListener.onDataLoaded(response)
                            showFailToast(response.message)
                        }else {
                            dataListener.onDataLoaded(response)
                        }
                    }

                    override fun onRefreshCall() {
                        phoneControl(email, phone, dataListener)
                    }

                })
    }


    /**
     * Adds IsCustomer to the query map, so the server learns whether the lookup is for a customer.
     */
    fun getLocations(dataListener: IDataListener<List<City>?>, isCustomer: Boolean) {
        val map = HashMap<String, Any?>()
        map["AccessToken"] = AppcentApplication.getClientPreferences().accessToken
        map["IsCustomer"] = isCustomer

        showProgressBar()

        RestControllerFactory.getApplicationFactory()
                .getCities(map).enqueue(object : AppcentCallBack<List<City>>() {
                    override fun onSuccess(response: List<City>) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }

                    override fun onRefreshCall() {
                        getLocations(dataListener, isCustomer)
                    }
                })
    }

}
