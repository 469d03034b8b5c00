package com.obsalin.utils

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

/**
 * Single stateless instance given to each GoogleApiClient built by CustomerGPSTracker, so a failed
 * connection causes no retry and no listener call.
 */
internal object CustomerGPSTrackerConnectionFailedListener :
    GoogleApiClient.OnConnectionFailedListener {

    // Connection failures are ignored.
    override fun onConnectionFailed(result: ConnectionResult) {
    }
}
