/*
 * Wraps the serviceman profile endpoints: loading the profile, replacing or removing the profile
 * photo, and adding or removing reference-job photos. Each method builds a request from the stored
 * access token, enqueues it through the serviceman REST factory, and reports back through the
 * caller's IDataListener from an AppcentCallBack. Image uploads first turn the local file into a
 * Base64 string with fileToBase64. Every callback's onRefreshCall repeats the same method with the
 * same arguments. Most methods show the BaseController progress bar before the call and hide it in
 * onSuccess.
 */
package com.obsalin.fragment.serviceman.profile.ServicemanProfileFragment

import android.content.Context
import android.util.Log

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.model.BaseResponse
import com.obsalin.model.RemoveProfilePhotoRequest
import com.obsalin.model.RemoveReferenceJobsRequest
import com.obsalin.model.ServicemanAddReferenceJobsRequest
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.UpdatePhotoRequest
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import com.obsalin.utils.fileToBase64

import java.io.File

class ServicemanProfileController(mContext: Context) : BaseController(mContext) {

    fun getServicemanProfile(dataListener: IDataListener<ServicemanProfileResponse>) {

        // The profile is cached in clientPreferences.servicemanProfile before the listener runs,
        // so code reading preferences from inside onDataLoaded already sees the new profile. No
        // progress bar is shown here.
        RestControllerFactory.getServicemanFactory().getProfile(ServicemanProfileRequest(AppcentApplication.clientPreferences.accessToken, true, true, true))
                .enqueue(object : AppcentCallBack<ServicemanProfileResponse>() {
                    override fun onSuccess(response: ServicemanProfileResponse) {
                        AppcentApplication.clientPreferences.servicemanProfile = response
                        dataListener.onDataLoaded(response)

                    }

                    override fun onRefreshCall() {
                        getServicemanProfile(dataListener)
                    }
                })

    }

    /**
     * The listener only ever receives true. A missing file, a messageType of 0 or an
     * OutOfMemoryError never call it, so callers must not wait for a false.
     */
    fun uploadFromLocalPath(imgFile: File, dataListener: IDataListener<Boolean>) {

        // A missing file gives a fail toast and returns before any encoding or network call.
        if (!imgFile.exists()) {
            showFailToast("Resim bulunamadı!")
            return
        }
        try {

            // The whole image is held in memory as a Base64 string; an OutOfMemoryError while
            // encoding is caught below.
            val base64 = fileToBase64(imgFile)

            // Unlike the other requests in this class, this one sends Constant.accessToken as well
            // as the user's stored token.
            RestControllerFactory.getServicemanFactory().updatePhoto(UpdatePhotoRequest(Constant.accessToken, AppcentApplication.clientPreferences.accessToken, base64))
                    .enqueue(object : AppcentCallBack<BaseResponse>() {
                        override fun onSuccess(response: BaseResponse) {
                            // messageType 1 means success and 0 means a server-side refusal whose
                            // message is shown in a dialog. Any other value does nothing.
                            if (response.messageType == 1) {
                                dataListener.onDataLoaded(true)

                            } else if (response.messageType == 0) {
                                StatusCustomDialog(context!!,
                                        R.drawable.ic_popup_cancel,
                                        "Dikkat",
                                        response.message,
                                        "Tamam",
                                        null,
                                        object : StatusCustomDialog.OnActionListener {
                                            override fun onDone() {

                                            }

                                            override fun onCancel() {

                                            }
                                        }).apply {
                                    // The dialog cannot be dismissed by back or an outside tap, so
                                    // the user must press its "Tamam" button. Both handlers are
                                    // empty, so closing it has no other effect.
                                    setCancelable(false)
                                    show()
                                }
                            }

                        }

                        override fun onRefreshCall() {
                            uploadFromLocalPath(imgFile, dataListener)
                        }
                    })

        } catch (e: OutOfMemoryError) {
            Log.i("Error", "Out Of Memory!");
        }

    }

    fun deletePhoto(dataListener: IDataListener<Boolean>) {

        showProgressBar();
        // Like the upload, this request carries Constant.accessToken together with the user's
        // token.
        RestControllerFactory.getServicemanFactory().removePhoto(RemoveProfilePhotoRequest(Constant.accessToken, AppcentApplication.clientPreferences.accessToken))
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar();
                        // Any messageType other than 1, not only 0, is reported as false, so the
                        // caller always gets an answer on success.
                        if (response.messageType == 1) {
                            showProgressBar();
                            hideProgressBar();

                            dataListener.onDataLoaded(true)

                        } else {
                            hideProgressBar();
                            dataListener.onDataLoaded(false)
                        }

                    }

                    override fun onRefreshCall() {
                        deletePhoto(dataListener)
                    }
                })


    }

    /**
     * On success the listener gets the server's message string, not a boolean. A messageType of 0
     * opens the same blocking dialog as the photo upload, and other values only hide the progress
     * bar.
     */
    fun addReferanceJob(imgFile: File, dataListener: IDataListener<String>) {

        // The progress bar is shown before the Base64 encoding, so it also covers the time spent
        // reading the file.
        showProgressBar();
        val base64 = fileToBase64(imgFile)
        RestControllerFactory.getServicemanFactory().addReferenceJobs(ServicemanAddReferenceJobsRequest(AppcentApplication.clientPreferences.accessToken, base64, 0))
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar();
                        if (response.messageType == 1) {
                            dataListener.onDataLoaded(response.message)
                        } else if (response.messageType == 0) {

                            StatusCustomDialog(context!!,
                                    R.drawable.ic_popup_cancel,
                                    "Dikkat",
                                    response.message,
                                    "Tamam",
                                    null,
                                    object : StatusCustomDialog.OnActionListener {
                                        override fun onDone() {

                                        }

                                        override fun onCancel() {

                                        }
                                    }).apply {
                                setCancelable(false)
                                show()
                            }

                        }
                    }

                    override fun onRefreshCall() {
                        addReferanceJob(imgFile, dataListener)
                    }
                })

    }

    /**
     * photoId identifies the reference-job photo to delete on the server. Any messageType other
     * than 1 yields false.
     */
    fun deleteReferanceJob(photoId: String, dataListener: IDataListener<Boolean>) {

        showProgressBar();
        RestControllerFactory.getServicemanFactory().removeReferenceJobs(RemoveReferenceJobsRequest(AppcentApplication.clientPreferences.accessToken, photoId))
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar();
                        if (response.messageType == 1) {
                            dataListener.onDataLoaded(true)

                        } else {
                            dataListener.onDataLoaded(false)
                        }

                    }

                    override fun onRefreshCall() {
                        deleteReferanceJob(photoId, dataListener)
                    }
                })

    }

}
