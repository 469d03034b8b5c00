/*
 * OkHttp interceptor that adds the stored bearer token to each request. When the server answers
 * 401 or 403, it refreshes the tokens synchronously and repeats the request once with the new
 * token. The exchange runs under a lock on the interceptor, so requests through it are serialized
 * and at most one refresh runs at a time. The refresh call goes through this same client and
 * re-enters intercept on the same thread; the reentrant lock and the refreshing flag stop it from
 * starting a second refresh. A non-200 refresh reply or a messageType other than 1 clears the
 * session and opens SplashActivity.
 */
package com.obsalin.connection

import android.content.Intent

import com.obsalin.AppcentApplication
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.utils.Constant

import java.io.IOException
import java.util.HashMap

import me.leolin.shortcutbadger.ShortcutBadger

import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptorRefreshToken : Interceptor {

    // Set while the refresh call runs, so its own 401 or 403 is returned as is.
    private var refreshing = false

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response
        // The lock stays held across both network calls, so a slow refresh delays every other
        // request sent through this client.
        synchronized(this) {
            val original = chain.request()
            val builder = original.newBuilder()
            // nextToken is read on each request, so a token saved by an earlier refresh takes
            // effect immediately.
            builder.addHeader("Authorization", "Bearer " + AppcentApplication.clientPreferences.nextToken)

            response = chain.proceed(builder.build())
            if (!refreshing && (response.code() == 403 || response.code() == 401)) {
                var headerMap=HashMap<String,String>()
                headerMap["AccessToken"]=AppcentApplication.clientPreferences.accessToken
                headerMap["Token"]=AppcentApplication.clientPreferences.refreshToken
                headerMap["UserName"]=AppcentApplication.clientPreferences.phoneNumber

                refreshing = true
                // The finally block clears the flag even when execute throws; that IOException
                // then leaves intercept.
                val cloneCall = try {
                    RestControllerFactory.applicationFactory.refreshToken(headerMap).execute()
                } finally {
                    refreshing = false
                }

                // On a non-200 refresh, the original 401 or 403 response is returned without a
                // retry.
                if (cloneCall.code() != 200) {
                    logout()
                } else {
                    // Starts from the current token, so a 200 reply with a null body retries with
                    // the same token.
                    var newToken = AppcentApplication.clientPreferences.nextToken

                    cloneCall.body()?.let {
                        if(it.messageType==1){
                             newToken = it.nextToken
                            AppcentApplication.clientPreferences.nextToken=it.nextToken
                            AppcentApplication.clientPreferences.refreshToken=it.refreshToken
                            LogFirebaseEvent("refresh_token_success")
                        }else{
                            // After this logout, the retry below still runs, using the token
                            // captured before the refresh.
                            logout()
                        }
                    }

                    // Built from original rather than builder, so the retried request carries a
                    // single Authorization header.
                    val newRequestBuilder = original.newBuilder().addHeader("Authorization", "Bearer $newToken")

                    val newRequest = newRequestBuilder.build()
                    // Closing the first response releases its body and connection before the chain
                    // is called again.
                    response.close()
                    response = chain.proceed(newRequest)
                }
                return response
            }
        }
        return response
    }

    private fun logout(){
        LogFirebaseEvent("jwt_token_expire")
        AppcentApplication.clientPreferences.removeServicemanProfile()
        AppcentApplication.clientPreferences.removeCustomer()
        AppcentApplication.clientPreferences.nextToken=""
        AppcentApplication.clientPreferences.refreshToken=""
        AppcentApplication.clientPreferences.accessToken=Constant.accessToken
        AppcentApplication.clientPreferences.setIsServicemanEnterMainPage(false)
        ShortcutBadger.removeCount(AppcentApplication.appContext)
        AppcentApplication.clientPreferences.clearAll()
        AppcentApplication.clientPreferences.accountActivated=false
        val intent = Intent(AppcentApplication.appContext, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        AppcentApplication.appContext.startActivity(intent)
    }
}
