// Stand-in for the Dengage marketing SDK (com.dengage.sdk): the event reporter; the app only keeps
// it.
package com.dengage.sdk;

import android.content.Context;

/** The process-wide event reporter. */
public class DengageEvent {

    private static DengageEvent instance;

    private DengageEvent() {
    }

    public static synchronized DengageEvent getInstance(Context context) {
        if (instance == null) {
            instance = new DengageEvent();
        }
        return instance;
    }
}
