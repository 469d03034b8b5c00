/*
 * Issues the customer-side REST calls that create a demand addressed to several servicemen and
 * that search servicemen page by page. Each method shows the progress bar, builds its request with
 * the access token read from client preferences at call time, and enqueues it. onSuccess hides the
 * progress bar and hands the result to the IDataListener. onRefreshCall calls the same method
 * again with the original arguments, so the request is rebuilt and the token is read afresh.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandServiceman

import android.content.Context
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.SearchServiceResponse
import com.obsalin.model.SearchServicemanRequest
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.model.customer.demand.CreateDemandRequest
import com.obsalin.model.customer.demand.CreateDemandResponse
import com.obsalin.utils.IDataListener

class DemandServicemanController(context: Context) : BaseController(context) {

    fun servicemanMultiDemand(
        serviceId: String,
        cityId: String,
        countyId: String,
        note: String,
        isPublishBillBoard: Boolean,
        photos: List<String>,
        servicemanIds: MutableList<String>,
        dataListener: IDataListener<CreateDemandResponse>
    ) {

        showProgressBar()

        val createDemandRequest = CreateDemandRequest(
            AppcentApplication.getClientPreferences().getAccessToken(),
            serviceId,
            cityId,
            countyId,
            note,
            isPublishBillBoard,
            photos,
            servicemanIds
        )
        RestControllerFactory.getCustomerFactory().createDemand(createDemandRequest)
            .enqueue(object : AppcentCallBack<CreateDemandResponse>() {
                override fun onSuccess(response: CreateDemandResponse) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response)
                }

                override fun onRefreshCall() {
                    // Re-enters this method, which shows the progress bar again and reads the
                    // current access token before sending the request once more.
                    servicemanMultiDemand(
                        serviceId,
                        cityId,
                        countyId,
                        note,
                        isPublishBillBoard,
                        photos,
                        servicemanIds,
                        dataListener
                    )
                }

            })
    }

    fun getServicemenWithPage(
        pageIndex: Int,
        pageSize: Int,
        serviceId: String,
        sortParameter: String?,
        countyId: String,
        dataListener: IDataListener<List<ServicemanSearchResultItem>>
    ) {

        // The request takes a list of service ids, so the single id is wrapped; for example, "12"
        // becomes ["12"].
        val serviceIds: MutableList<String> = ArrayList<String>()
        serviceIds.add(serviceId)
        // Sort falls back to "1" when sortParameter is null or blank. For example, "" or "  "
        // gives "1", while "3" is sent as is.
        var sParam: String = "1"
        if (sortParameter != null && sortParameter.isNotBlank()) {
            sParam = sortParameter
        }
        showProgressBar()
        // Page index and size are sent as decimal strings; for example, 2 and 20 become "2" and
        // "20".
        val request = SearchServicemanRequest(
            AppcentApplication.getClientPreferences().getAccessToken(),
            countyId,
            pageIndex.toString(),
            pageSize.toString(),
            "",
            serviceIds,
            sParam
        )
        RestControllerFactory.getCustomerFactory().searchServiceman(request)
            .enqueue(object : AppcentCallBack<SearchServiceResponse>() {
                override fun onSuccess(response: SearchServiceResponse) {
                    val searchResultItems: MutableList<ServicemanSearchResultItem> =
                        ArrayList<ServicemanSearchResultItem>()
                    // Only the first group is read. An empty list makes get(0) throw.
                    val serviceGroup = response.serviceGroups
                        .get(0)
                    // Flattens every sub-group's servicemen into one list, keeping the order of
                    // the groups and then the order within each group.
                    for (subGroup in serviceGroup.serviceGroups) {
                        for (smResult in subGroup.servicemans) {
                            searchResultItems.add(smResult)
                        }
                    }
                    hideProgressBar()
                    dataListener.onDataLoaded(searchResultItems)
                }

                override fun onRefreshCall() {
                    // Passes the raw sortParameter, not sParam; the default is worked out again on
                    // re-entry.
                    getServicemenWithPage(
                        pageIndex,
                        pageSize,
                        serviceId,
                        sortParameter,
                        countyId,
                        dataListener
                    )
                }

            })
    }
}
