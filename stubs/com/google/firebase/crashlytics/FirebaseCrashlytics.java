// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): keeps the collection switch;
// nothing is collected or sent.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Keeps whether crash collection is on and logs the change. */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseCrashlytics", "collection enabled: " + collectionEnabled);
    }
}
