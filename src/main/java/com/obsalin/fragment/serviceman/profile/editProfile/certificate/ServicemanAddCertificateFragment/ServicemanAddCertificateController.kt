/*
 * Encodes the certificate image file as Base64 and posts it with the identity number and the
 * stored access token to the serviceman add-certificate endpoint. The outcome reaches the caller
 * as a Boolean through the listener. The progress bar is shown before the request and hidden in
 * the success callback.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanAddCertificateFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.ServicemanAddCertificateRequest
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import com.obsalin.utils.fileToBase64

import java.io.File

class ServicemanAddCertificateController(context: Context) : BaseController(context) {


    fun addCertificateServiceCall(identity: String, imgFile: File, dataListener: IDataListener<Boolean>) {
        showProgressBar()

        // The whole file is read and encoded before the request is built, on the thread that calls
        // this method.
        val certificate = fileToBase64(imgFile)

        RestControllerFactory.getServicemanFactory().addCertificate(
            ServicemanAddCertificateRequest(
                Constant.accessToken,AppcentApplication.clientPreferences.accessToken,identity,certificate
            )
        ).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(body: BaseResponse) {
                hideProgressBar()
                // Only messageType 1 counts as success. Any other value shows the server message
                // as a failure toast and reports false.
                if (body.messageType == 1) {
                    showSuccessToast(body.message)
                    dataListener.onDataLoaded(true)
                } else {
                    showFailToast(body.message)
                    dataListener.onDataLoaded(false)
                }
            }

            override fun onRefreshCall() {
                // Re-enters with the same arguments, so the progress bar is shown again and the
                // file is re-encoded before the retried request.
                addCertificateServiceCall(identity,imgFile,dataListener)
            }
        })
    }

}
