/*
 * Base Retrofit callback that sends successful responses with a body to onSuccess, and sends every
 * error status and transport failure to onFailure. onFailure hides the loading indicator and posts
 * the Throwable on the EventBus for subscribers. Subclasses supply onSuccess and onRefreshCall. A
 * private token refresh path calls the refresh endpoint with the access token, refresh token and
 * phone number as headers. On messageType 1 it stores the new tokens and calls onRefreshCall;
 * otherwise navigateSplash wipes the stored session and restarts the app at SplashActivity.
 */
package com.obsalin.connection

import android.content.Intent
import android.util.Log

import com.obsalin.AppcentApplication
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.model.RefreshToken
import com.obsalin.utils.Constant

import java.util.HashMap

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * onSuccess runs only for a 2xx response with a non-null body. An error status (one that
 * AuthenticationInterceptorRefreshToken's token refresh did not mend) goes to onFailure.
 */
abstract class AppcentCallBack<T> : Callback<T>  {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response != null) {
            if (response.isSuccessful) {
                // A successful response with a null body, such as a 204, reaches neither onSuccess
                // nor onFailure.
                if (response.body() != null) {
                    this.onSuccess(response.body()!!)
                }
            } else onFailure(call, HttpException(response))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        Log.d("Error",t.message.toString())
        // Subscribers receive the hide-indicator event before the Throwable, so a screen can stop
        // its spinner and then show the error.
        EventBus.getDefault().post(Constant.EVENT_HIDE_INDICATOR)
        EventBus.getDefault().post(t)
    }

    abstract fun onSuccess(response: T)

    /**
     * Eğer refresh alırken hata yerse token lgout olur
     */
    private fun navigateSplash(){
        LogFirebaseEvent("jwt_token_expire")
        AppcentApplication.clientPreferences.removeServicemanProfile()
        AppcentApplication.clientPreferences.removeCustomer()

        // Both tokens are blanked and accessToken goes back to the Constant default, so later
        // requests carry no user credentials.
        AppcentApplication.clientPreferences.nextToken=""
        AppcentApplication.clientPreferences.refreshToken=""
        AppcentApplication.clientPreferences.accessToken=Constant.accessToken
        AppcentApplication.clientPreferences.setIsServicemanEnterMainPage(false)

        ShortcutBadger.removeCount(AppcentApplication.appContext)
        AppcentApplication.clientPreferences.clearAll()
        // This is written after clearAll so the flag holds false once the wipe is done.
        AppcentApplication.clientPreferences.accountActivated=false
        val intent = Intent(AppcentApplication.appContext, SplashActivity::class.java)
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // drops the existing back stack so the user cannot navigate back into the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        AppcentApplication.appContext.startActivity(intent)
    }

    private fun refreshToken(){

        var headerMap=HashMap<String,String>()
        headerMap["AccessToken"]=AppcentApplication.clientPreferences.accessToken
        headerMap["Token"]=AppcentApplication.clientPreferences.refreshToken
        headerMap["UserName"]=AppcentApplication.clientPreferences.phoneNumber

        RestControllerFactory.applicationFactory.refreshToken(headerMap)
                .enqueue(object :Callback<RefreshToken>{
                    override fun onFailure(call: Call<RefreshToken>, t: Throwable) {
                      navigateSplash()
                    }

                    override fun onResponse(call: Call<RefreshToken>, response: Response<RefreshToken>) {
                        // Only messageType 1 counts as success; any other value, or a null body,
                        // logs the user out.
                        if(response.body()?.messageType == 1) {
                            // The !! throws if the body carries a null nextToken or refreshToken.
                            AppcentApplication.clientPreferences.nextToken = response.body()?.nextToken!!
                            AppcentApplication.clientPreferences.refreshToken=response.body()?.refreshToken!!
                            this@AppcentCallBack.onRefreshCall()
                            Log.d("AppcentCallBack","Token Yenilendi")
                            LogFirebaseEvent("refresh_token_success")
                        }else{
                            navigateSplash()
                        }
                    }

                })
    }

    abstract fun onRefreshCall()

}
