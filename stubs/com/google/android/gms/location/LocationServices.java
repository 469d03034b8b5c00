// Stand-in for Google Play services location (com.google.android.gms.location): the entry point of
// the location API.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/** The location API and its client. */
public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
