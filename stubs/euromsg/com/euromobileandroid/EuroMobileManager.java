// Stand-in for the Euro Message push SDK (euromsg.com.euromobileandroid): keeps what the app sets
// (show-push switch, token, user properties) and logs the reports it would send to Euro Message.
package euromsg.com.euromobileandroid;

import android.content.Context;

import euromsg.com.euromobileandroid.utils.EuroLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * One manager for the process. showPush/shouldShowPush is the switch the push handler reads before
 * drawing a notification (on by default). subscribe, setUserProperty and sync keep the token and
 * properties and log what would be sent; reportRead and reportReceived log the push id.
 */
public class EuroMobileManager {

    private static EuroMobileManager instance;

    private final String appAlias;
    private boolean showPush = true;
    private String token;
    private final Map<String, String> userProperties = new HashMap<>();

    private EuroMobileManager(String appAlias) {
        this.appAlias = appAlias;
    }

    /** The manager for the app's alias, made on the first call. */
    public static synchronized EuroMobileManager sharedManager(String appAlias) {
        if (instance == null) {
            instance = new EuroMobileManager(appAlias);
        }
        return instance;
    }

    /** The manager made by sharedManager. */
    public static synchronized EuroMobileManager getInstance() {
        if (instance == null) {
            instance = new EuroMobileManager(null);
        }
        return instance;
    }

    /** Registering for pushes needs Google's push service; here it is only logged. */
    public void registerToGCM(Context context) {
        EuroLogger.debugLog("registerToGCM for " + appAlias);
    }

    /** Whether the push handler draws notifications. */
    public void showPush(boolean showPush) {
        this.showPush = showPush;
    }

    public boolean shouldShowPush() {
        return showPush;
    }

    /** Keeps the push token. */
    public void subscribe(String token, Context context) {
        this.token = token;
        EuroLogger.debugLog("subscribe " + appAlias + " token " + token);
    }

    /** Keeps a user property (e.g. "EMAIL") for the next sync. */
    public void setUserProperty(String key, String value, Context context) {
        userProperties.put(key, value);
    }

    /** Logs the token and properties a sync would send. */
    public void sync(Context context) {
        EuroLogger.debugLog("sync " + appAlias + " token " + token + " properties " + userProperties);
    }

    public void reportRead(String pushId) {
        EuroLogger.debugLog("reportRead " + pushId);
    }

    public void reportReceived(String pushId) {
        EuroLogger.debugLog("reportReceived " + pushId);
    }
}
