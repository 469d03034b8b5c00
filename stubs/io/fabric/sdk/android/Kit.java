// Stand-in for Fabric (io.fabric.sdk.android): a kit that Fabric.with starts.
package io.fabric.sdk.android;

/** A Fabric kit, such as Crashlytics. */
public abstract class Kit {
}
