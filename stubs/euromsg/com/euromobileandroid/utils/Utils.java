// Stand-in for the Euro Message push SDK (euromsg.com.euromobileandroid): its helpers.
package euromsg.com.euromobileandroid.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Small helpers of the push SDK. */
public class Utils {

    /** The app's label from its manifest, or the given default when it has none. */
    public static String getAppLabel(Context context, String defaultLabel) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null || label.length() == 0 ? defaultLabel : label.toString();
        } catch (Exception e) {
            return defaultLabel;
        }
    }
}
