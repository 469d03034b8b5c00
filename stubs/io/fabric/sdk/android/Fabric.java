// Stand-in for Fabric (io.fabric.sdk.android): "starts" the kits it is given by logging their names;
// nothing is collected or sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Takes the app's kits at start-up. */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getName());
        }
        return new Fabric();
    }
}
