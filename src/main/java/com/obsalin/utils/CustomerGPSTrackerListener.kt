package com.obsalin.utils

import com.obsalin.model.UserLocation

/**
 * Receives the tracker's result: a matched UserLocation, or null on failure or timeout.
 */
interface CustomerGPSTrackerListener {

    fun onLocationFound(lastKnowLocation: UserLocation?)
}
