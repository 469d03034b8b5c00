// Stand-in for the Euro Message push SDK (euromsg.com.euromobileandroid): its debug logger.
package euromsg.com.euromobileandroid.utils;

import android.util.Log;

/** Writes SDK messages to the device log under the tag "EuroMessage". */
public class EuroLogger {

    public static void debugLog(String message) {
        Log.d("EuroMessage", message);
    }
}
