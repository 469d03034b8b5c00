// Stand-in for the Facebook SDK (com.facebook): the token of a signed-in Facebook user.
package com.facebook;

/** The signed-in user's token and id. */
public class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
