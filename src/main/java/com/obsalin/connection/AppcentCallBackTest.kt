/*
 * Variant of the base callback in which a 401 triggers a token refresh instead of onFailure, and
 * the subclass's onRefreshCall is called once new tokens are stored. Transport failures still hide
 * the indicator and post the Throwable. Unlike AppcentCallBack, refresh problems never clear the
 * session.
 */
package com.obsalin.connection

import android.util.Log

import com.obsalin.AppcentApplication
import com.obsalin.model.RefreshToken
import com.obsalin.utils.Constant

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class AppcentCallBackTest<T> : Callback<T>  {
    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body() != null) {
                    this.onSuccess(response.body()!!)
                }
            } else {
                // Only 401 is handled here. Other error codes, such as 403 or 500, reach neither
                // onSuccess nor onFailure and post nothing.
                if(response.code()==401){
                    Log.d("AppcentCallBack","401_timeout")
                    refreshToken()
                }
            }
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        Log.d("Error",t.message.toString())
        EventBus.getDefault().post(Constant.EVENT_HIDE_INDICATOR)
        EventBus.getDefault().post(t)
    }

    abstract fun onSuccess(response: T)

    private fun refreshToken(){

        var headerMap=HashMap<String,String>()
        headerMap["AccessToken"]=AppcentApplication.clientPreferences.accessToken
        headerMap["Token"]=AppcentApplication.clientPreferences.refreshToken
        headerMap["UserName"]=AppcentApplication.clientPreferences.phoneNumber

        RestControllerFactory.applicationFactory.refreshToken(headerMap)
                .enqueue(object :Callback<RefreshToken>{
                    override fun onFailure(call: Call<RefreshToken>, t: Throwable) {
                        Log.d("Error",t.message.toString())
                        EventBus.getDefault().post(Constant.EVENT_HIDE_INDICATOR)
                        EventBus.getDefault().post(t)
                    }

                    override fun onResponse(call: Call<RefreshToken>, response: Response<RefreshToken>) {
                        // A refresh reply with no body only hides the indicator; onRefreshCall is
                        // not called.
                        if (response.body() == null) {
                            EventBus.getDefault().post(Constant.EVENT_HIDE_INDICATOR)
                            return
                        }
                        // messageType is not checked, so any non-null body is stored; a null
                        // nextToken or refreshToken throws at the !!.
                        AppcentApplication.clientPreferences.nextToken = response.body()?.nextToken!!
                        AppcentApplication.clientPreferences.refreshToken=response.body()?.refreshToken!!
                        this@AppcentCallBackTest.onRefreshCall()
                        Log.d("AppcentCallBack","Token Yenilendi") }

                })
    }

    abstract fun onRefreshCall()

}
