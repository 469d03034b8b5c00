/*
 * Fetches guest info for the stored access token and reports a Boolean to the caller. A progress
 * bar is shown before the request and hidden when it succeeds. A response status of 2 stores the
 * returned token and yields true; any other status yields false.
 */
package com.obsalin.activity.TutorialActivity

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.Guest.GetGuestResponse
import com.obsalin.utils.IDataListener

class TutorialController(context: Context) : BaseController(context){

    fun checkGuest(dataListener: IDataListener<Boolean>) {
        val map: MutableMap<String, String> = HashMap()
        map["AccessToken"] = AppcentApplication.clientPreferences.getAccessToken()
        showProgressBar()
        RestControllerFactory.getCustomerFactory().getGuestInfo(map).enqueue(object : AppcentCallBack<GetGuestResponse>(){
            // Re-runs the whole check with the same listener, which reads the access token again
            // and shows the progress bar again.
            override fun onRefreshCall() {
                checkGuest(dataListener)
            }

            override fun onSuccess(response: GetGuestResponse) {
                hideProgressBar()
                if(response.status == 2){
                    // The token is replaced before the listener runs, so the caller's next
                    // requests already use the new token.
                    AppcentApplication.clientPreferences.accessToken = response.token
                    dataListener.onDataLoaded(true)
                } else {
                    dataListener.onDataLoaded(false)
                }
            }
        })
    }

}
