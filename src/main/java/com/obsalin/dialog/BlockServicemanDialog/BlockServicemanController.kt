/*
 * Fetches the reason choices for the block-serviceman dialog and sends either a block of a
 * serviceman or a cancellation of a request, each with the stored access token. The reason list
 * comes through the application factory and the two updates through the customer factory. Results
 * go back through an IDataListener rather than as return values. Both update calls show a progress
 * bar before sending and show a failure toast when the server's messageType is not 1. Every method
 * re-runs itself when its AppcentCallBack asks for a refresh.
 */
package com.obsalin.dialog.BlockServicemanDialog

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.ActionReasonCategory
import com.obsalin.model.ActionReasonChoice
import com.obsalin.model.BaseResponse
import com.obsalin.model.UpdateRequestRequest
import com.obsalin.model.UpdateServicemanStatusRequest
import com.obsalin.utils.IDataListener

import java.util.HashMap

class BlockServicemanController(context: Context) : BaseController(context) {
    fun getBlockReasonList(dataListener: IDataListener<List<ActionReasonChoice>>) {
        // The access token is read inside the method, so a re-run after a refresh sends whatever
        // token is stored at that moment.
        val map: MutableMap<String, String> = HashMap()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        RestControllerFactory.getApplicationFactory().getActionReasonChoices(map).enqueue(object : AppcentCallBack<List<ActionReasonCategory>>() {
            override fun onSuccess(response: List<ActionReasonCategory>) {
                // Category 4 holds the reasons for blocking a serviceman
                for (category in response) {
                    // The loop stops at the first category with id 4. If the response holds no
                    // such category, dataListener is never called.
                    if (category.id == 4) {
                        dataListener.onDataLoaded(category.actionReasonChoices)
                        break
                    }
                }
            }

            override fun onRefreshCall() {
                // The retry rebuilds the request from scratch, because an already enqueued
                // Retrofit Call can't be sent again.
                getBlockReasonList(dataListener)
            }
        })
    }

    fun updateRequestForCancel(requestId: String, reasonIds: List<String>, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory().updateRequestStatus(UpdateRequestRequest(AppcentApplication.clientPreferences.accessToken, requestId, "L2rej5YvV27PjbosYcz11D=", reasonIds, "")).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(t: BaseResponse) {
                hideProgressBar()
                // Only messageType 1 counts as success. Any other value reports false to the
                // listener and also shows the toast.
                if (t.messageType == 1) {
                    dataListener.onDataLoaded(true)
                } else {
                    dataListener.onDataLoaded(false)
                    showFailToast("Talep İptal Edilemedi!")
                }
            }

            override fun onRefreshCall() {
                updateRequestForCancel(requestId, reasonIds, dataListener)
            }
        })
    }

    fun blockServiceman(servicemanId: String, reasonIds: List<String>, otherReasonComment: String, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        // otherReasonComment fills the last field of the request, where updateRequestForCancel
        // sends an empty string instead.
        RestControllerFactory.getCustomerFactory().updateServicemanStatus(UpdateServicemanStatusRequest(AppcentApplication.clientPreferences.accessToken, servicemanId, "U2tto5SMPfg=", reasonIds, otherReasonComment)).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                hideProgressBar()
                if (response.messageType == 1) {
                    dataListener.onDataLoaded(true)
                } else {
                    dataListener.onDataLoaded(false)
                    showFailToast("Usta Engellenemedi.")
                }
            }

            override fun onRefreshCall() {
                blockServiceman(servicemanId, reasonIds, otherReasonComment, dataListener)
            }
        })
    }
}
