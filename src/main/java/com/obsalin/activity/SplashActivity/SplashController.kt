/*
 * Wraps two server calls that send the saved access token and pass the reply to an IDataListener.
 * getEcho reports every outcome as an EchoResponse: a failure becomes one with success false, and
 * onRefreshCall makes it issue the same request again. getTemporaryToken reports a RefreshToken or
 * null.
 */
package com.obsalin.activity.SplashActivity

import android.content.Context
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.EchoResponse
import com.obsalin.model.RefreshToken
import com.obsalin.utils.IDataListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashController(context: Context) : BaseController(context) {
    fun getEcho(dataListener: IDataListener<EchoResponse?>) {
        val params: MutableMap<String, String> = HashMap()
        params["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        RestControllerFactory.applicationFactory.echo(params)
            .enqueue(object : AppcentCallBack<EchoResponse>() {
                override fun onSuccess(response: EchoResponse) {
                    dataListener.onDataLoaded(response)
                }

                override fun onFailure(call: Call<EchoResponse>, t: Throwable) {
                    super.onFailure(call, t)
                    // A network failure becomes EchoResponse(false), so the caller gets the same
                    // shape as an unsuccessful server reply and can use one retry path.
                    val echoResponse = EchoResponse(false)
                    dataListener.onDataLoaded(echoResponse)
                }

                override fun onRefreshCall() {
                    // Repeats the whole request with the same listener, so the reply to the
                    // repeated call reaches the original caller.
                    getEcho(dataListener)
                }
            })
    }

    fun getTemporaryToken(dataListener: IDataListener<RefreshToken?>) {
        val params: MutableMap<String, Any> = HashMap()
        val userType = if (AppcentApplication.clientPreferences.isCustomer) //type(1)=customer, otherwise type(2)
            1 else 2
        params["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        params["UserTypeId"] = userType
        RestControllerFactory.applicationFactory.temporaryToken(params)
            .enqueue(object : Callback<RefreshToken?> {
                override fun onResponse(call: Call<RefreshToken?>, response: Response<RefreshToken?>) {
                    // A successful response with a null body calls no listener method. An HTTP
                    // error or a network failure passes null.
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            dataListener.onDataLoaded(response.body())
                        }
                    } else {
                        dataListener.onDataLoaded(null)
                    }
                }

                override fun onFailure(call: Call<RefreshToken?>, t: Throwable) {
                    dataListener.onDataLoaded(null)
                }
            })
    }
}
