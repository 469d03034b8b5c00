// Stand-in for the Facebook SDK (com.facebook): the callback that hears how a sign-in ended.
package com.facebook;

/** Told that the sign-in succeeded (with its result), was cancelled, or failed. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
