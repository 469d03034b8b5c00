// Stand-in for the Facebook SDK (com.facebook): the SDK's hold on the app's context. There is no
// Facebook app or server here; the sign-in stand-in (LoginManager) signs in a local profile.
package com.facebook;

import android.content.Context;

/**
 * The application context the SDK works with: the running Application, found when first asked,
 * so no initialisation call is needed.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return android.app.ActivityThread.currentApplication();
    }
}
