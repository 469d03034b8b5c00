/*
 * Sends a demand's photo uploads and photo removals to the customer REST service through
 * RestControllerFactory. Uploading base64-encodes a local file and sends it with the stored access
 * token, then hides the progress bar and passes the response on. Removal fires one request per
 * photo id and shares an AtomicInteger countdown across their callbacks. The listener therefore
 * receives true only after the last success. Both paths resend themselves from onRefreshCall.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandPhoto

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.customer.demand.UpdateDemandPhotoRequest
import com.obsalin.model.customer.demand.UpdateDemandPhotoResponse
import com.obsalin.model.customer.demand.detail.DemandCardPhotoRemoveRequest
import com.obsalin.utils.IDataListener
import com.obsalin.utils.fileToBase64

import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class DemandPhotoController(context: Context) : BaseController(context) {

    /**
     * The whole file is read into memory as a base64 string before sending; a refresh repeats the
     * full call, encoding the file and showing the progress bar again.
     */
    fun uploadFromLocalPath(imgFile: File, dataListener: IDataListener<UpdateDemandPhotoResponse>) {
        showProgressBar()
        val strPhoto = fileToBase64(imgFile)

        val demandPhotoRequest = UpdateDemandPhotoRequest(
                AppcentApplication.clientPreferences.accessToken,
                strPhoto
        )

        RestControllerFactory.getCustomerFactory().updateDemandPhoto(demandPhotoRequest).enqueue(
                object : AppcentCallBack<UpdateDemandPhotoResponse>() {
                    override fun onSuccess(response: UpdateDemandPhotoResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }

                    override fun onRefreshCall() {
                        uploadFromLocalPath(imgFile, dataListener)
                    }
                }
        )
    }

    fun demandPhotoRemove(
            photoIds: List<String>,
            isLogin: Boolean,
            dataListener: IDataListener<Boolean>
    ) {
        // The counter starts at the number of ids: three ids start it at 3, and the third success
        // takes it to 0.
        demandPhotoRemove(photoIds, isLogin, dataListener, AtomicInteger(photoIds.size))
    }

    /**
     * Refresh retries come back through this overload with a one-element list and the same
     * counter, so a retried id is still counted down once and the counter is never reset.
     */
    private fun demandPhotoRemove(
            photoIds: List<String>,
            isLogin: Boolean,
            dataListener: IDataListener<Boolean>,
            remaining: AtomicInteger
    ) {
        // All requests are enqueued together, so successes arrive in no fixed order; only the
        // count of successes matters.
        for (itemPath in photoIds) {
            RestControllerFactory.getCustomerFactory().demandCardPhotoRemove(
                    DemandCardPhotoRemoveRequest(
                            AppcentApplication.clientPreferences.accessToken,
                            itemPath,
                            isLogin
                    )
            ).enqueue(
                    object : AppcentCallBack<BaseResponse>() {
                        override fun onSuccess(response: BaseResponse) {
                            // Completion is signalled once every id in the list has succeeded.
                            if (remaining.decrementAndGet() == 0) {
                                dataListener.onDataLoaded(true)
                            }
                        }

                        override fun onRefreshCall() {
                            // Resends removal only for the id whose call asked for a refresh.
                            demandPhotoRemove(listOf(itemPath), isLogin, dataListener, remaining)
                        }
                    }
            )
        }
    }

}
