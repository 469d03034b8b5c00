// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the Service base class of
// the app's push handlers. There is no push connection here: a push is handled by handing the
// service a RemoteMessage through onMessageReceived, a new token through onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The base of a push-handling service; subclasses override the two callbacks. */
public class FirebaseMessagingService extends Service {

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The installation got a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
