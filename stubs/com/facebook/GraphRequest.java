// Stand-in for the Facebook SDK (com.facebook): the "me" request of the Graph API, answered from the
// local account (LocalAccount) instead of Facebook's servers.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A request for the signed-in user's profile. executeAsync answers on the main thread with the
 * local account's fields, only those named in the "fields" parameter when it is set.
 */
public class GraphRequest {

    /** Hears the answer of a request for one JSON object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** A request for the profile of the token's user. */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread from the local account. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject object = LocalAccount.toJson();
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields != null) {
                List<String> wanted = Arrays.asList(fields.split(","));
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    if (!wanted.contains(keys.next())) {
                        keys.remove();
                    }
                }
            }
            callback.onCompleted(object, new GraphResponse(object));
        });
    }
}
