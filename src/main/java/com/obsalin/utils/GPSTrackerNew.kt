/*
 * Gets single location fixes for an activity through the fused location provider and broadcasts
 * each new one over EventBus. Construction connects a GoogleApiClient whose onConnected builds a
 * two-minute balanced-power request, starts updates if fine location permission is held, then
 * through checkAndGetLastLocation either requests again or shows GPSRequestDialog when device
 * location is off. The shared LocationCallback stores the newest fix in currentLocation, posts
 * IS_LOCATION_CHANGED and removes updates, so each request ends after one result. Readers call
 * getCurrentLocation() when the event arrives.
 */
package com.obsalin.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.obsalin.dialog.GPSRequestDialog.GPSRequestDialog
import org.greenrobot.eventbus.EventBus

class GPSTrackerNew(var activity: Activity) : GoogleApiClient.ConnectionCallbacks {

    /**
     * Request code for the permission prompt; the activity gets it back in its permission result
     * callback.
     */
    private val FINE_LOCATION_PERMISSION = 665
    /**
     * Posted as the event object itself, so EventBus delivers this String to subscribers of String
     * events.
     */
    internal var IS_LOCATION_CHANGED = "IS_LOCATION_CHANGED"

    /**
     * Null until the callback delivers its first fix.
     */
    internal var currentLocation: Location? = null

    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null

    private var mLocationCallback: LocationCallback? = null

    init {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // getting GPS status
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // getting network status
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)

        // connect() is asynchronous; updates begin from onConnected, not from here.
        buildGoogleApiClient()
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    return
                }

                Log.i("TAG", locationResult.lastLocation.latitude.toString() + " , " + locationResult.lastLocation.longitude.toString())

                currentLocation = locationResult.lastLocation

                // currentLocation is set before posting so a subscriber calling
                // getCurrentLocation() sees the new fix.
                EventBus.getDefault().post(IS_LOCATION_CHANGED)

                // Updates stop after one result; another fix needs getLocation or
                // requestLocationUpdates again.
                pauseLocationUpdate()

                for (location in locationResult.locations) {
                }
            }
        }
    }

    fun getCurrentLocation(): Location? {
        return currentLocation
    }

    /**
     * Tests the device location setting, not permission; with location off the user sees
     * GPSRequestDialog instead.
     */
    fun checkAndGetLastLocation() {

        if (isLocationEnabled()) {
            getLocation()
        } else {
            showSettingsAlert()
        }
    }


    /**
     * Without permission this only shows the prompt and returns, so it must be called again after
     * a grant. It sends mLocationRequest, built by requestLocationUpdatesAfterCheck, which has to
     * run first. Exceptions are printed and dropped.
     */
    fun getLocation() {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), FINE_LOCATION_PERMISSION)
            } else {
                fusedLocationProviderClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * If either client is missing a new GoogleApiClient is built instead, and its onConnected
     * comes back here.
     */
    fun requestLocationUpdates() {
        if (mGoogleApiClient != null && fusedLocationProviderClient != null) {
            requestLocationUpdatesAfterCheck()
        } else {
            buildGoogleApiClient()
        }
    }

    private fun requestLocationUpdatesAfterCheck() {

        mLocationRequest = LocationRequest.create()
        mLocationRequest?.interval = (120000)        // 2 minutes, in milliseconds
        mLocationRequest?.fastestInterval = (120000) // 2 minutes, in milliseconds
        mLocationRequest?.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        // Without permission nothing happens here and checkAndGetLastLocation is not reached, so
        // no prompt is shown from this path.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())

            // Issues a second request through getLocation when location is on, or shows the
            // settings dialog when it is off.
            checkAndGetLastLocation()
        }

    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        // Any earlier client is disconnected before it is replaced.
        mGoogleApiClient?.disconnect()
        mGoogleApiClient = GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                    override fun onConnectionFailed(result: ConnectionResult) {
                        // Connection failures are ignored.
                    }
                })
                .addApi(LocationServices.API).build()
        mGoogleApiClient?.connect()

    }


    fun showSettingsAlert() {
        GPSRequestDialog(activity).show()
    }

    /**
     * The client only triggers the request and is disconnected right after; the updates themselves
     * are requested through fusedLocationProviderClient.
     */
    override fun onConnected(bundle: Bundle?) {
        requestLocationUpdates()
        mGoogleApiClient?.disconnect()
    }

    override fun onConnectionSuspended(i: Int) {

    }

    fun pauseLocationUpdate() {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient?.removeLocationUpdates(mLocationCallback)
        }
    }

    /**
     * Function to check whether fine location permission is granted
     *
     * @return boolean
     */
    fun isGPSEnabled(): Boolean {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        return true
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */
    fun isLocationEnabled(): Boolean {
        try {
            // From API 19 the LOCATION_MODE setting decides: any mode except off counts as
            // enabled.
            if (Build.VERSION.SDK_INT >= 19) {
                val mode = Settings.Secure.getInt(
                        activity.contentResolver, Settings.Secure.LOCATION_MODE)
                return mode != Settings.Secure.LOCATION_MODE_OFF
            }
            // Before API 19, enabled means the allowed-providers list is not empty.
            val locationProviders = Settings.Secure.getString(activity.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            return !TextUtils.isEmpty(locationProviders)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        // Reached only when LOCATION_MODE cannot be read; treated as disabled.
        return false
    }
}
