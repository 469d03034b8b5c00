// Stand-in for Firebase Instance ID (com.google.firebase.iid): the token FirebaseInstanceId hands
// out.
package com.google.firebase.iid;

/** The push token of this installation. */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
