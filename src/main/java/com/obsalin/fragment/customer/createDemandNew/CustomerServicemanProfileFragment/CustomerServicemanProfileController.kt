/*
 * Wraps the customer-side REST calls used by a serviceman's profile screen: adding or removing the
 * serviceman from favorites, lifting a block, and loading the profile. Each call builds a request
 * around the access token from the client preferences, enqueues it, and reports the result through
 * the caller's IDataListener. When AppcentCallBack asks for a refresh, the same public method is
 * re-entered with its original arguments. The progress bar inherited from BaseController is the
 * only state these calls touch.
 */
package com.obsalin.fragment.customer.createDemandNew.CustomerServicemanProfileFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.AddServicemanInFavsRequest
import com.obsalin.model.BaseResponse
import com.obsalin.model.DeleteBlockFromServicemanRequest
import com.obsalin.model.DeleteServicemanInFavsRequest
import com.obsalin.model.GetServicemanRequestNew
import com.obsalin.model.GetServicemanResponse
import com.obsalin.utils.IDataListener

class CustomerServicemanProfileController(context: Context) : BaseController(context) {

    var actionId: Int = -1

    /**
     * Sends the id with the stored access token. A messageType of 1 counts as success and reports
     * true; any other value shows a failure toast and leaves the listener uncalled.
     */
    fun addToFavorites(id: String, dataListener: IDataListener<Boolean>) {

        RestControllerFactory.getCustomerFactory().addToFavorites(AddServicemanInFavsRequest(AppcentApplication.getClientPreferences().accessToken, id)).enqueue(object : AppcentCallBack<BaseResponse>(){

            override fun onSuccess(response: BaseResponse) {
                hideProgressBar()
                if(response.messageType == 1){
                    dataListener.onDataLoaded(true)
                }else{
                    showFailToast("Favorilere Eklenemedi!")
                }
            }

            override fun onRefreshCall() {
                // Re-entering the method builds a fresh request, so the access token is read again
                // from the client preferences rather than reused.
                addToFavorites(id,dataListener)
            }
        })
    }

    fun deleteFromFavorites(id: String, dataListener: IDataListener<Boolean>) {
        // The delete request takes a list of ids, so the single id is wrapped in a one-element
        // list.
        val ids = ArrayList<String>()
        ids.add(id)
        RestControllerFactory.getCustomerFactory().deleteFromFavorites(DeleteServicemanInFavsRequest(AppcentApplication.getClientPreferences().accessToken, ids)).enqueue(object : AppcentCallBack<BaseResponse>(){

            override fun onSuccess(response: BaseResponse) {
                hideProgressBar()
                if(response.messageType == 1){
                    dataListener.onDataLoaded(true)
                }else{
                    showFailToast("Favorilerden Silinemedi!")
                }
            }

            override fun onRefreshCall() {
                deleteFromFavorites(id,dataListener)
            }
        })
    }

    fun isServicemanBlocked(servicemanId: Int, dataListener: IDataListener<Boolean>) {

        showProgressBar()
    }

    /**
     * Unlike the favorite calls, a messageType other than 1 shows the server's own message and
     * also reports false, so the listener hears about every successful response.
     */
    fun deleteBlockFromServiceman(id: String, dataListener: IDataListener<Boolean>) {
        val ids = ArrayList<String>()
        ids.add(id)
        RestControllerFactory.getCustomerFactory().deleteBlockFromServiceman(DeleteBlockFromServicemanRequest(AppcentApplication.getClientPreferences().accessToken, ids)).enqueue(object: AppcentCallBack<BaseResponse>(){

            override fun onSuccess(response: BaseResponse) {

                if(response.messageType == 1){
                    dataListener.onDataLoaded(true)
                }else{
                    showFailToast(response.message)
                    dataListener.onDataLoaded(false)
                }
            }

            override fun onRefreshCall() {
                deleteBlockFromServiceman(id,dataListener)
            }
        })
    }

    /**
     * The id may be null and is passed into the request unchanged along with the three true flags.
     * The response goes to the listener without any messageType check.
     */
    fun getServicemanNew(id: String?, dataListener: IDataListener<GetServicemanResponse>) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory()
            .getServicemanByIdNew(GetServicemanRequestNew(AppcentApplication.getClientPreferences().accessToken,id,true,true,true))
            .enqueue(object : AppcentCallBack<GetServicemanResponse>() {

                override fun onSuccess(response: GetServicemanResponse) {
                    hideProgressBar()
                    dataListener.onDataLoaded(response)
                }

                override fun onRefreshCall() {
                    getServicemanNew(id, dataListener)
                }
            })
    }

}
