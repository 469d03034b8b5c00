/*
 * Loads one page of billboard demands for a main category from the serviceman REST service and
 * passes them to a listener. A progress bar is shown before the request is queued and hidden when
 * it succeeds. The request carries the stored access token, the category id, the sort parameter,
 * the page index and a page size of 20. When the callback asks for a refresh call, the same
 * request is sent again with the same arguments.
 */
package com.obsalin.fragment.serviceman.billboard.BillboardFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardDemand
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardDemandsOfDemand
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardSearchRequest
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardSearchResponse
import com.obsalin.utils.IDataListener

class ServicemanBillboardController(mContext: Context) : BaseController(mContext) {

    fun getDemands(
        mainCategoryId: String,
        sortPatemeter: Int,
        pageIndex: Int,
        dataListener: IDataListener<List<BillboardDemand>>
    ) {
        showProgressBar()
        // Page size is fixed at 20, so the caller only chooses which page to load through
        // pageIndex.
        RestControllerFactory.getServicemanFactory().getBillboardSearch(
            BillboardSearchRequest(
                AppcentApplication.getClientPreferences().getAccessToken(),
                mainCategoryId,
                sortPatemeter,
                pageIndex,
                20
            )
        )
            .enqueue(object : AppcentCallBack<BillboardSearchResponse>() {
                override fun onSuccess(response: BillboardSearchResponse) {
                    hideProgressBar()
                    // Only the first group's inner list is delivered. A null or empty
                    // serviceGroups means the listener is never called, so the caller keeps
                    // whatever it showed before.
                    if (response.serviceGroups != null && response.serviceGroups.isNotEmpty()) {
                        dataListener.onDataLoaded(response.serviceGroups.get(0).serviceGroups)
                    }
                }

                override fun onRefreshCall() {
                    // Retries the whole request, which shows the progress bar again.
                    getDemands(mainCategoryId, sortPatemeter, pageIndex, dataListener)
                }
            })
    }
}
