// Stand-in for the Facebook SDK login (com.facebook.login): the result of a sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

/** A finished sign-in: the signed-in user's token. */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
