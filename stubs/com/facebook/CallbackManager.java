// Stand-in for the Facebook SDK (com.facebook): routes an activity's results to the sign-in
// callbacks registered on it.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Kept by an activity, which hands it every onActivityResult. A result whose request code has a
 * registered callback goes to that callback.
 */
public interface CallbackManager {

    /** True when the result belonged to a registered callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes an activity's CallbackManager. */
    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** The CallbackManager Factory makes: a callback per request code. */
    final class Impl implements CallbackManager {

        /** Handles the result of a request code, as a registered callback does. */
        public interface Callback {
            boolean onActivityResult(int resultCode, Intent data);
        }

        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
