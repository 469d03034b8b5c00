/*
 * Wraps two authenticated serviceman calls, a profile fetch and a county-list update, showing a
 * progress bar while each runs and passing the outcome to an IDataListener. Each method reads the
 * access token from client preferences at call time, and its refresh hook calls the same method
 * again with the same arguments.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.ServicemanUpdateCountyFragment

import android.content.Context
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.UpdateCountyRequest
import com.obsalin.utils.IDataListener

class ServicemanCountyUpdateController(context: Context) : BaseController(context) {

    fun getServicemanProfile(dataListener: IDataListener<ServicemanProfileResponse>) {

        showProgressBar()

        val call = RestControllerFactory.getServicemanFactory().getProfile(ServicemanProfileRequest(AppcentApplication.clientPreferences.accessToken, false));
        call.enqueue(object : AppcentCallBack<ServicemanProfileResponse>() {
            override fun onSuccess(data: ServicemanProfileResponse) {
                hideProgressBar();
                dataListener.onDataLoaded(data);
            }

            override fun onRefreshCall() {
                getServicemanProfile(dataListener);
            }
        });
    }

    /**
     * Reports true only when the response's messageType is 1; any other value reports false and
     * shows the server's message as a failure toast, so callers need not show their own error.
     */
    fun updateCounties(areaCountyIds: MutableList<String>, dataListener: IDataListener<Boolean>) {
        showProgressBar()

        val call = RestControllerFactory.getServicemanFactory().updateCounties(UpdateCountyRequest(AppcentApplication.clientPreferences.accessToken, areaCountyIds));
        call.enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                hideProgressBar();
                if (data.messageType == 1) {
                    dataListener.onDataLoaded(true);
                } else {
                    dataListener.onDataLoaded(false);
                    showFailToast(data.message);
                }
            }

            // Re-entering the method shows the progress bar again and builds a new request, so the
            // access token is read again from preferences.
            override fun onRefreshCall() {
                updateCounties(areaCountyIds, dataListener)
            }
        })
    }
}
