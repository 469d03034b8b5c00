// Stand-in for Firebase Instance ID (com.google.firebase.iid): hands out a push token made on this
// device, as a finished Task of the served play-services-tasks.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The installation's push token: made once at random and kept in the app's shared preferences
 * ("com.google.firebase.iid"), so it stays the same across starts, as a real token would.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A finished Task holding this installation's token. */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        Application application = android.app.ActivityThread.currentApplication();
        if (application == null) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return Tasks.forResult(new InstanceIdResult(token));
        }
        SharedPreferences preferences = application.getSharedPreferences("com.google.firebase.iid", 0);
        String stored = preferences.getString("token", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString("token", stored).apply();
        }
        return Tasks.forResult(new InstanceIdResult(stored));
    }
}
