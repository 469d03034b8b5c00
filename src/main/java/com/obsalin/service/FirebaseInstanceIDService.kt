package com.obsalin.service

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService

import euromsg.com.euromobileandroid.EuroMobileManager
import euromsg.com.euromobileandroid.utils.EuroLogger

class FirebaseInstanceIDService : FirebaseMessagingService() {

    private val TAG = "FirebaseIIDService"

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, token)
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        try {
            EuroLogger.debugLog("Refreshed token : $token")
            // Every new token is subscribed under the "Obsalin" manager. Failures are only
            // logged, so a failed subscription does not crash the service.
            EuroMobileManager.sharedManager("Obsalin").subscribe(token, applicationContext)
        } catch (ex: Exception) {
            EuroLogger.debugLog(ex.message ?: ex.toString())
            EuroLogger.debugLog("Failed to complete token refresh")
        }
    }
}
