/*
 * Sends serviceman demand requests to the REST service: one call pages through demands filtered by
 * status, and two calls remove demands by id, one for completed demands and one for active ones.
 * Each method shows the base controller's progress bar, builds a request carrying the access token
 * read from client preferences at call time, and enqueues it. On success it hides the bar and
 * passes the result to the caller's listener.
 */
package com.obsalin.fragment.serviceman.demand.ServicemanRequestFragmentNew

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.servicemanModel.requestnew.RemoveServicemanDemandRequest
import com.obsalin.model.servicemanModel.requestnew.ServicemanDemandRequest
import com.obsalin.model.servicemanModel.requestnew.ServicemanDemandResponse
import com.obsalin.utils.IDataListener

class ServicemanDemandControllerNew(context: Context) : BaseController(context) {

    /**
     * Page size is fixed at 20 for every request, and pageIndex is passed through unchanged.
     */
    fun fetchDemand(status: List<String>, pageIndex: Int, dataListener: IDataListener<ServicemanDemandResponse>) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory()
            .fetchServicemanDemands(ServicemanDemandRequest(AppcentApplication.getClientPreferences().accessToken,statusId = status, pageIndex = pageIndex, pageSize = 20))
            .enqueue(object : AppcentCallBack<ServicemanDemandResponse>() {
                override fun onSuccess(response: ServicemanDemandResponse) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response)
                }

                // Re-runs the whole method with the same arguments, so the request is rebuilt and
                // the access token is read again from preferences.
                override fun onRefreshCall() {
                    fetchDemand(status, pageIndex, dataListener)
                }
            })
    }

    fun removeCompletedDemand(demandList: List<String>, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory()
            .removeServicemanCompletedDemands(RemoveServicemanDemandRequest(AppcentApplication.getClientPreferences().accessToken,demandList))
            .enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    hideProgressBar()
                    // The listener gets true only when messageType equals 1, and false for any
                    // other value.
                    dataListener.onDataLoaded(response.messageType == 1)
                }

                override fun onRefreshCall() {
                    removeCompletedDemand(demandList, dataListener)
                }
            })
    }


    /**
     * Follows the same flow as removeCompletedDemand but calls the active-demands endpoint.
     */
    fun removeActiveDemand(demandList: List<String>, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        RestControllerFactory.getServicemanFactory()
            .removeServicemanActiveDemands(RemoveServicemanDemandRequest(AppcentApplication.getClientPreferences().accessToken,demandList))
            .enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response.messageType == 1)
                }

                override fun onRefreshCall() {
                    removeActiveDemand(demandList, dataListener)
                }
            })
    }

}
