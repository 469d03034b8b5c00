// Stand-in for Google Play services base (com.google.android.gms.common.api): an API a
// GoogleApiClient is built with, such as LocationServices.API.
package com.google.android.gms.common.api;

/** The name of a Play services API. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
