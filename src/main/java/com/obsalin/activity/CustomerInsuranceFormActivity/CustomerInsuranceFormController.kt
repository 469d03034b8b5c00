/*
 * Records an insurance for a service and demand card on the customer backend, sending the stored
 * access token with both ids.
 */
package com.obsalin.activity.CustomerInsuranceFormActivity

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.CustomerInsuranceRequest

class CustomerInsuranceFormController(context: Context) : BaseController(context) {

    /**
     * On success it only hides the progress bar and does not read the response or notify the
     * caller. A refresh request repeats the call with the same ids and rebuilds the request, so
     * the token stored at that moment is sent.
     */
    fun AddInsurance(serviceId: String, demandCardId: String) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory().addInsurance(
            CustomerInsuranceRequest(
                AppcentApplication.clientPreferences.accessToken,
                serviceId,
                demandCardId
            )
        )
            .enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    hideProgressBar()
                }

                override fun onRefreshCall() {
                    AddInsurance(serviceId, demandCardId)
                }
            })
    }
}
