/*
 * Sends opinion and suggestion evaluations, loads their main and sub categories, and uploads or
 * removes evaluation photos. Each method reads the stored access token, builds its request,
 * enqueues it and passes the result to the caller's IDataListener from onSuccess. Sending,
 * uploading and removing go to the customer or serviceman factory depending on
 * clientPreferences.isCustomer(), while both category calls always use the application factory. On
 * onRefreshCall every method calls itself with the same arguments, so the retried request is
 * rebuilt with whatever access token clientPreferences holds at that moment.
 */
package com.obsalin.fragment.customer.profile.EvaluationFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.model.BaseResponse
import com.obsalin.model.EvaluationCategory
import com.obsalin.model.EvaluationRequest
import com.obsalin.model.EvaulationImage
import com.obsalin.model.store.EvaluationResponse
import com.obsalin.utils.IDataListener
import com.obsalin.utils.fileToBase64

import java.io.File

class EvaluationController(context: Context) : BaseController(context) {

    /**
     * Shows the progress bar, then sends title, message, categoryId and the image ids as given
     * inside one EvaluationRequest; the bar is hidden in onSuccess just before the listener
     * receives the response.
     */
    fun addEvaluation(title: String, message: String, imageIds: List<String>, categoryId: String, dataListener: IDataListener<EvaluationResponse>) {
        showProgressBar()
        // The role check picks both the analytics event name and the factory, and the two branches
        // build identical EvaluationRequest objects.
        if (AppcentApplication.clientPreferences.isCustomer()){
            LogFirebaseEvent("cs_send_opinions_and_suggestions")
            RestControllerFactory.getCustomerFactory().addEvaluation(
                    EvaluationRequest(AppcentApplication.clientPreferences.accessToken
                            , title, message,imageIds, categoryId)).enqueue(object : AppcentCallBack<EvaluationResponse>(){
                override fun onSuccess(response: EvaluationResponse) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response)
                }

                // The retry goes back through addEvaluation, so the progress bar is shown again,
                // the role is checked again and the event is logged a second time.
                override fun onRefreshCall() {
                    addEvaluation(title, message, imageIds, categoryId, dataListener)
                }

            })
        }
        else{
            LogFirebaseEvent("hm_sen_opinions_and_suggestions")
            RestControllerFactory.getServicemanFactory().addEvaluation(
                    EvaluationRequest(AppcentApplication.clientPreferences.accessToken
                            ,title,message,imageIds,categoryId)).enqueue(object : AppcentCallBack<EvaluationResponse>(){
                override fun onSuccess(response: EvaluationResponse) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response)
                }

                override fun onRefreshCall() {
                    addEvaluation(title, message, imageIds, categoryId, dataListener)
                }

            })
        }
    }

    /**
     * Loads the top-level categories with no progress bar, through the same application factory
     * for customers and servicemen.
     */
    fun getMainCategories(dataListener: IDataListener<EvaluationCategory>) {
        val queryMap = HashMap<String, String>()
        queryMap["AccessToken"] =AppcentApplication.clientPreferences.accessToken
        RestControllerFactory.getApplicationFactory().getEvaluationMainCategory(queryMap).enqueue(object : AppcentCallBack<EvaluationCategory>() {

            override fun onSuccess(response: EvaluationCategory) {
                // A null or empty categoryList is dropped, and the listener is then never called,
                // so a caller waiting on it gets no signal at all.
                if(!response.categoryList.isNullOrEmpty())
                    dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                getMainCategories(dataListener)
            }

        })
    }

    /**
     * The parent category id goes in as the "categoryId" query entry; unlike getMainCategories, an
     * empty result is still passed to the listener.
     */
    fun getSubCategories(id: String, dataListener: IDataListener<EvaluationCategory>) {
        showProgressBar()
        val queryMap = HashMap<String, String>()
        queryMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        queryMap["categoryId"] = id
        RestControllerFactory.getApplicationFactory().getEvaluationSubCategory(queryMap).enqueue(object : AppcentCallBack<EvaluationCategory>() {

            override fun onSuccess(response: EvaluationCategory) {
                hideProgressBar()
                dataListener.onDataLoaded(response)
            }

            override fun onRefreshCall() {
                getSubCategories(id, dataListener)
            }

        })
    }

    fun uploadFromLocalPath(imgFile: File, dataListener: IDataListener<EvaulationImage>) {
        showProgressBar()
        // The whole file is read into a Base64 string sent as the "Photo" map entry, and Base64
        // adds about a third, so a 3 MB image travels as roughly 4 MB of text.
        val image = fileToBase64(imgFile)

        val queryMap = HashMap<String, String>()
        queryMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        queryMap["Photo"] = image

        if (AppcentApplication.clientPreferences.isCustomer()){
            RestControllerFactory.getCustomerFactory().uploadPhotoEvaluation(queryMap).enqueue(object : AppcentCallBack<EvaulationImage>() {

                override fun onSuccess(response: EvaulationImage) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response)
                }

                // The retry encodes the file from disk again, so imgFile must still exist when
                // onRefreshCall runs.
                override fun onRefreshCall() {
                    uploadFromLocalPath(imgFile, dataListener)
                }

            })
        }
        else{
            RestControllerFactory.getServicemanFactory().uploadPhotoEvaluation(queryMap).enqueue(object : AppcentCallBack<EvaulationImage>() {

                override fun onSuccess(response: EvaulationImage) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response)
                }

                override fun onRefreshCall() {
                    uploadFromLocalPath(imgFile, dataListener)
                }

            })
        }
    }

    /**
     * Removes an uploaded photo by id with no progress bar; onSuccess does not inspect the
     * BaseResponse, so the listener only ever receives true.
     */
    fun removePhoto(photoId: String, dataListener: IDataListener<Boolean>) {
        val queryMap = HashMap<String, String>()
        queryMap["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        queryMap["PhotoId"] = photoId

        if (AppcentApplication.clientPreferences.isCustomer()){
            RestControllerFactory.getCustomerFactory().removePhotoEvaluation(queryMap).enqueue(object : AppcentCallBack<BaseResponse>() {

                override fun onSuccess(response: BaseResponse) {
                    dataListener.onDataLoaded(true)
                }

                override fun onRefreshCall() {
                    removePhoto(photoId, dataListener)
                }

            })
        }
        else{
            RestControllerFactory.getServicemanFactory().removePhotoEvaluation(queryMap).enqueue(object : AppcentCallBack<BaseResponse>() {

                override fun onSuccess(response: BaseResponse) {
                    dataListener.onDataLoaded(true)
                }

                override fun onRefreshCall() {
                    removePhoto(photoId, dataListener)
                }

            })
        }
    }
}
