/*
 * Loads one page of a serviceman's comments from the customer REST service and passes the
 * CommentResponse to the caller's IDataListener. Only onSuccess reaches the listener, and a
 * refresh request from the callback repeats the whole call.
 */
package com.obsalin.fragment.CommentFragment

import android.content.Context
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.CommentRequest
import com.obsalin.model.CommentResponse
import com.obsalin.utils.IDataListener

class CommentController(context: Context) : BaseController(context) {
    fun getComments(
        servicemanId: String?,
        pageIndex: Int,
        pageSize: Int,
        dataListener: IDataListener<CommentResponse>
    ) {
        // The access token is read from client preferences each time the request is built, so a
        // repeated call sends the current token.
        RestControllerFactory.getCustomerFactory().getComment(
            CommentRequest(
                AppcentApplication.clientPreferences.accessToken,
                servicemanId,
                pageIndex,
                pageSize
            )
        )

            .enqueue(object : AppcentCallBack<CommentResponse>() {
                override fun onSuccess(response: CommentResponse) {
                    dataListener.onDataLoaded(response)
                }

                override fun onRefreshCall() {
                    // Retries with the same serviceman and paging values by calling getComments
                    // again, which builds a new request.
                    getComments(servicemanId, pageIndex, pageSize, dataListener)
                }
            })
    }
}
