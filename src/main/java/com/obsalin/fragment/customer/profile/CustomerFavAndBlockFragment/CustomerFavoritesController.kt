/*
 * Loads and removes a customer's favorite and blocked servicemen through the customer REST
 * factory. Each method builds a request around the access token read from client preferences at
 * call time, enqueues it, and hands the outcome to the given IDataListener from the callback's
 * onSuccess. When the callback's onRefreshCall fires, the method calls itself with the same
 * arguments, so the request is rebuilt and the token is read again. Both fetches show the progress
 * bar before sending and hide it in onSuccess.
 */
package com.obsalin.fragment.customer.profile.CustomerFavAndBlockFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.CustomerReqRequest
import com.obsalin.model.DeleteBlockFromServicemanRequest
import com.obsalin.model.DeleteServicemanInFavsRequest
import com.obsalin.model.FavBlockResponse
import com.obsalin.utils.IDataListener

class CustomerFavoritesController(context: Context):BaseController(context) {
    /**
     * Passes the whole FavBlockResponse to the listener unchanged and sends the same two fixed
     * string arguments as getBlocks.
     */
    fun getFavorites(dataListener: IDataListener<FavBlockResponse>){
        showProgressBar()
        RestControllerFactory.getCustomerFactory().getFavorites(CustomerReqRequest(AppcentApplication.getClientPreferences().accessToken,"100","1"))
                .enqueue(object: AppcentCallBack<FavBlockResponse>(){
                    override fun onSuccess(response: FavBlockResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }
                    // Retrying through getFavorites shows the progress bar again before the
                    // request is resent.
                    override fun onRefreshCall() {
                        getFavorites(dataListener)
                    }
                })
    }
    fun getBlocks(dataListener: IDataListener<FavBlockResponse>){
        showProgressBar()
        RestControllerFactory.getCustomerFactory().getBlocks(CustomerReqRequest(AppcentApplication.getClientPreferences().accessToken,"100","1"))
                .enqueue(object: AppcentCallBack<FavBlockResponse>(){
                    override fun onSuccess(response: FavBlockResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }
                    override fun onRefreshCall() {
                        getBlocks(dataListener)
                    }
                })
    }
    fun deleteFromFavorites(favList : List<String>,dataListener: IDataListener<Boolean>){
        // The request gets a fresh ArrayList copy of favList rather than the caller's list.
        var list = ArrayList<String>()
        for(i in favList){
            list.add(i)
        }

        RestControllerFactory.getCustomerFactory().deleteFromFavorites(DeleteServicemanInFavsRequest(AppcentApplication.getClientPreferences().accessToken,list))
                .enqueue(object : AppcentCallBack<BaseResponse>(){
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        // A messageType of 1 counts as success; any other value only shows a fixed
                        // failure toast and leaves the listener uncalled.
                        if(response.messageType == 1){
                            dataListener.onDataLoaded(true)
                        }else{
                            showFailToast("Favorilerden Silinemedi!")
                        }
                    }
                    override fun onRefreshCall() {
                        // The retry passes the original favList, so a new copy is built for the
                        // resent request.
                        deleteFromFavorites(favList,dataListener)
                    }
                })
    }
    fun deleteBlockFromServiceman(servicemanIds: List<String>,dataListener: IDataListener<Boolean>){
        RestControllerFactory.getCustomerFactory().deleteBlockFromServiceman(DeleteBlockFromServicemanRequest(AppcentApplication.getClientPreferences().accessToken,servicemanIds))
                .enqueue(object : AppcentCallBack<BaseResponse>(){
                    override fun onSuccess(response: BaseResponse) {
                        // A non-1 messageType here shows the server's own message and still
                        // reports false to the listener, so the caller hears back either way.
                        if(response.messageType == 1){
                            dataListener.onDataLoaded(true)
                        }else{
                            showFailToast(response.message)
                            dataListener.onDataLoaded(false)
                        }
                    }
                    override fun onRefreshCall() {
                        deleteBlockFromServiceman(servicemanIds,dataListener)
                    }
                })
    }
}
