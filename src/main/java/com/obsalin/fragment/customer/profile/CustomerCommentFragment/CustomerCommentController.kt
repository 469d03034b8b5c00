/*
 * Loads one page of the customer's own comments. It shows a progress bar, sends the access token
 * with the page index and size, and hides the bar before handing the response to the listener.
 */
package com.obsalin.fragment.customer.profile.CustomerCommentFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.CustomerCommentRequest
import com.obsalin.model.CustomerCommentResponse
import com.obsalin.utils.IDataListener

class CustomerCommentController(context: Context) : BaseController(context) {

    /**
     * pageIndex and pageSize go into the request unchanged. CustomerCommentFragment asks for page
     * 1 with 30 items.
     */
    fun getComments(pageIndex: Int, pageSize: Int, dataListener: IDataListener<CustomerCommentResponse>) {

        showProgressBar()

        RestControllerFactory.getCustomerFactory().getCustomerComment(
            CustomerCommentRequest(
                AppcentApplication.clientPreferences.getAccessToken(),
                pageIndex,
                pageSize))
            .enqueue(object : AppcentCallBack<CustomerCommentResponse>() {

                override fun onSuccess(response: CustomerCommentResponse) {
                    hideProgressBar()

                    dataListener.onDataLoaded(response)
                }

                // When AppcentCallBack invokes onRefreshCall, the whole request repeats with the
                // same arguments and listener, which shows the progress bar again.
                override fun onRefreshCall() {
                    getComments(pageIndex, pageSize, dataListener)
                }
            })
    }
}
