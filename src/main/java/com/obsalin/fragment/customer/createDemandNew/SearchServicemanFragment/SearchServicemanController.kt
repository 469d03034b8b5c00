/*
 * Wraps two customer REST calls, a category search and a profile fetch, and hands each decoded
 * body to the caller's IDataListener. Each call builds its request from the stored access token
 * and enqueues it on the customer factory. Both callbacks override onRefreshCall to rerun the same
 * method with the same arguments, so a refresh repeats the identical request. Only searchCategory
 * shows the progress bar, and it hides the bar before delivering results.
 */
package com.obsalin.fragment.customer.createDemandNew.SearchServicemanFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.CustomerProfile
import com.obsalin.model.SearchServicemanRequest
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.IDataListener

import java.util.HashMap

class SearchServicemanController(context: Context) : BaseController(context) {

    fun searchCategory(
        searchKey: String?,
        dataListener: IDataListener<List<ServiceGroup>>
    ) {
        // The bar is shown here and hidden in onSuccess, so on a refresh the re-entered call shows
        // it again before repeating the request.
        showProgressBar()
        RestControllerFactory.getCustomerFactory().searchServicemanCategory(
            SearchServicemanRequest(
                AppcentApplication.clientPreferences.accessToken,
                null,
                "1",
                "100",
                searchKey,
                null,
                ""
            )
        ).enqueue(object :
            AppcentCallBack<List<ServiceGroup>>() {
            override fun onSuccess(response: List<ServiceGroup>) {
                hideProgressBar()

                // The raw list is passed on unchanged; the caller decides what an empty or
                // single-item result means.
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                searchCategory(searchKey, dataListener)
            }
        })
    }

    fun getProfile(
        dataListener: IDataListener<CustomerProfile>
    ) {
        // The profile endpoint takes the token as a map entry keyed "AccessToken" instead of a
        // request object.
        val map: MutableMap<String, String> = HashMap()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken

        RestControllerFactory.getCustomerFactory().getProfile(map)
            .enqueue(object : AppcentCallBack<CustomerProfile>() {
                override fun onSuccess(response: CustomerProfile) {

                    dataListener.onDataLoaded(response)
                }

                override fun onRefreshCall() {
                    getProfile(dataListener)
                }

            })
    }
}
