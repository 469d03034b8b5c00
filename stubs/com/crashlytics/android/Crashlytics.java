// Stand-in for the legacy Crashlytics kit (com.crashlytics.android): a Fabric kit that collects
// nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit handed to Fabric.with. */
public class Crashlytics extends Kit {
}
