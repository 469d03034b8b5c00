// Stand-in for the Dengage marketing SDK (com.dengage.sdk): keeps the settings and contact key the
// app hands it and answers the push token, taken from the Firebase instance-id stand-in.
package com.dengage.sdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * One manager for the process. init() takes the push token from Firebase; setContactKey keeps the
 * signed-in user's id. With log status on, each step is logged under the tag "Dengage".
 */
public class DengageManager {

    private static final String TAG = "Dengage";
    private static DengageManager instance;

    private boolean logStatus;
    private String integrationKey;
    private String token;
    private String contactKey;

    private DengageManager() {
    }

    public static synchronized DengageManager getInstance(Context context) {
        if (instance == null) {
            instance = new DengageManager();
        }
        return instance;
    }

    public DengageManager setLogStatus(boolean logStatus) {
        this.logStatus = logStatus;
        return this;
    }

    public DengageManager setFirebaseIntegrationKey(String integrationKey) {
        this.integrationKey = integrationKey;
        return this;
    }

    /** Takes the push token from Firebase, when it has one. */
    public DengageManager init() {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        if (task.isComplete() && task.isSuccessful() && task.getResult() != null) {
            token = task.getResult().getToken();
        }
        log("init with integration key " + integrationKey + ", token " + token);
        return this;
    }

    /** The push token, or null before init() found one. */
    public String getToken() {
        return token;
    }

    /** Keeps the id of the signed-in user. */
    public void setContactKey(String contactKey) {
        this.contactKey = contactKey;
        log("contact key " + this.contactKey);
    }

    private void log(String message) {
        if (logStatus) {
            Log.i(TAG, message);
        }
    }
}
