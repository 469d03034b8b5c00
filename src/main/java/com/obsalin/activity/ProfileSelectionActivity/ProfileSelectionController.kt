/*
 * checkGuest asks the customer service for guest info using the stored access token and shows the
 * progress bar while the request runs. A response status of 2 replaces the stored token with the
 * returned one and reports true; any other status reports false. A refresh callback reruns the
 * whole check with the same listener.
 */
package com.obsalin.activity.ProfileSelectionActivity

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.Guest.GetGuestResponse
import com.obsalin.utils.IDataListener

class ProfileSelectionController(context: Context) : BaseController(context) {

    fun checkGuest(dataListener: IDataListener<Boolean>) {
        val map = HashMap<String, String>()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        showProgressBar()
        RestControllerFactory.getCustomerFactory().getGuestInfo(map)
            .enqueue(object : AppcentCallBack<GetGuestResponse>() {
                override fun onSuccess(response: GetGuestResponse) {
                    // Hidden before the listener is told, so any navigation the listener starts
                    // does not leave the bar showing.
                    hideProgressBar()

                    // Only status 2 counts as success; for example, status 1 reports false and
                    // keeps the old token.
                    if (response.status == 2) {
                        AppcentApplication.clientPreferences.accessToken = response.token
                        dataListener.onDataLoaded(true)
                    } else {
                        dataListener.onDataLoaded(false)
                    }
                }

                override fun onRefreshCall() {
                    // The retry calls checkGuest again, which reads the access token from
                    // preferences again and shows the progress bar again.
                    checkGuest(dataListener)
                }
            })

    }
}
