/*
 * Wraps three authenticated REST calls for the service-category editing screen: loading the full
 * service catalogue, loading the serviceman's current services, and saving a new selection. Each
 * call reads the access token from client preferences when the request is built, enqueues it
 * asynchronously through AppcentCallBack and hands the outcome to an IDataListener. Every
 * callback's onRefreshCall re-invokes the same method with the same arguments, so a retry rebuilds
 * the request and reads the token again. The profile and update calls show the progress bar before
 * enqueueing and hide it in onSuccess.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.ServicemanUpdateCategoryFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.Service
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.UpdateServicesRequest
import com.obsalin.utils.IDataListener

import java.util.ArrayList
import java.util.HashMap

class ServicemanServiceUpdateController(context: Context) : BaseController(context) {

    fun getServices(dataListener: IDataListener<List<Service>>) {
        RestControllerFactory.getApplicationFactory().getCustomerServices(
            HashMap<String, String>().apply {
                put("AccessToken", AppcentApplication.getClientPreferences().accessToken)
            }
        ).enqueue(object : AppcentCallBack<List<ServiceGroup>>() {
            override fun onSuccess(response: List<ServiceGroup>) {
                // Flattens the groups into one list in response order; for group A with services
                // a1, a2 and group B with none, the result is [header A, a1, a2, header B].
                val list: MutableList<Service> = ArrayList()
                // Each group is followed by its own services, headed by a placeholder entry
                response!!.forEach {
                    // The header entry takes the group name, and the group id converted to a
                    // string, in place of a service's fields.
                    list.add(Service("-1", it.serviceGroupName, it.id.toString(), false))
                    // A null services list adds nothing, but the group's header is still added.
                    it.services?.let { services -> list.addAll(services) }
                }
                dataListener.onDataLoaded(list)
            }

            override fun onRefreshCall() {
                getServices(dataListener)
            }
        })
    }

    fun getServicemanProfile(dataListener: IDataListener<List<String?>?>) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory().getProfile(
            ServicemanProfileRequest(AppcentApplication.getClientPreferences().accessToken, false)
        )
            .enqueue(object : AppcentCallBack<ServicemanProfileResponse>() {
                override fun onSuccess(response: ServicemanProfileResponse) {
                    hideProgressBar()
                    // The services list is forwarded unchanged and may be null, as the listener's
                    // type allows.
                    dataListener.onDataLoaded(response.services)
                }

                override fun onRefreshCall() {
                    getServicemanProfile(dataListener)
                }
            })
    }

    fun updateServices(services: MutableList<String>, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory().updateServices(
            UpdateServicesRequest(
                AppcentApplication.getClientPreferences().accessToken,
                services
            )
        ).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                hideProgressBar()
                // Only messageType 1 counts as success; any other value reports false and also
                // shows the server's message as a failure toast.
                if (response.messageType == 1) {
                    dataListener.onDataLoaded(true)
                } else {
                    dataListener.onDataLoaded(false)
                    showFailToast(response.message)
                }
            }

            override fun onRefreshCall() {
                updateServices(services, dataListener)
            }
        })
    }
}
