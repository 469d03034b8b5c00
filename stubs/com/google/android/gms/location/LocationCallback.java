// Stand-in for Google Play services location (com.google.android.gms.location): hears the fixes a
// FusedLocationProviderClient reports.
package com.google.android.gms.location;

/** Overridden to receive fixes. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
