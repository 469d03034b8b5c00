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

class DemandPhotoController(context: Context) : BaseController(context) {

    fun uploadFromLocalPath(imgFile: File, dataListener: IDataListener<UpdateDemandPhotoResponse>) {
        // hideProgressBar is called from onSuccess.
        showProgressBar()
        // The whole file is read and sent inline as a Base64 string.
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

                    // Re-runs the whole upload, so the request is rebuilt with the current
                    // accessToken from clientPreferences.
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
        // Sends one request per id, all enqueued at once with no ordering between responses. An
        // empty list sends nothing and never calls dataListener.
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
                            // Completion is signalled only by the success for the last id in the
                            // list. Other ids' results are not awaited. If that id also appears
                            // earlier, dataListener can be called more than once.
                            if (itemPath == photoIds[photoIds.size - 1]) {
                                dataListener.onDataLoaded(true)
                            }
                        }

                        override fun onRefreshCall() {
                            // Resends removal for every id in the list, not just the one whose
                            // call asked for a refresh.
                            demandPhotoRemove(photoIds, isLogin, dataListener)
                        }
                    }
            )
        }
    }

}
