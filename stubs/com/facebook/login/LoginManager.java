// Stand-in for the Facebook SDK login (com.facebook.login): signs in the device's local Facebook
// account (com.facebook.LocalAccount), as Facebook's login screen would, and hands the result back
// to the activity that asked, through its onActivityResult and CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalAccount;
import com.facebook.Profile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * logInWithReadPermissions stands for Facebook's login screen: on the main thread it hands the
 * activity a result (request code 64206, RESULT_OK) for the local account, through the activity's
 * own onActivityResult. The activity passes it to its CallbackManager, which hands the callback
 * registered here a LoginResult, after setting the current Profile from the local account.
 */
public class LoginManager {

    /** The request code of a Facebook sign-in result. */
    static final int LOGIN_REQUEST_CODE = 0xface;

    private static final String EXTRA_USER_ID = "com.facebook.login.userId";
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Hands sign-in results arriving at the CallbackManager to the callback. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
                String userId = data.getStringExtra(EXTRA_USER_ID);
                Profile.setCurrentProfile(new Profile(userId, LocalAccount.get("first_name"),
                        LocalAccount.get("middle_name"), LocalAccount.get("last_name")));
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId)));
            } else {
                callback.onError(new FacebookException("Facebook ile giriş yapılamadı."));
            }
            return true;
        });
    }

    /** Signs in the local account and hands the result to the activity's onActivityResult. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, LocalAccount.id());
        data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod(
                        "onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (InvocationTargetException e) {
                // the app's own code failed: let its exception through as it is
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("could not hand the sign-in result to " + activity, e);
            }
        });
    }
}
