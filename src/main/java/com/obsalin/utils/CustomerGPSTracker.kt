/*
 * Turns a device location fix into a UserLocation matched against the cached city and county list,
 * and reports it to a listener. Construction gets the fused location client, connects a
 * GoogleApiClient and prepares the callback; onConnected then starts a request with no listener.
 * requestLocationUpdates stores the listener and either reuses currentLocation or subscribes to
 * updates; the callback stores the fix and runs parseLocationData, which reverse geocodes it,
 * stops updates and notifies. Each notification clears the listener, so a listener hears at most
 * one result, whether a match, a timeout or an early failure.
 */
package com.obsalin.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.obsalin.AppcentApplication
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.model.UserLocation

import java.util.Locale

class CustomerGPSTracker(var activity: Context) :
    GoogleApiClient.ConnectionCallbacks {

    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    private val FINE_LOCATION_PERMISSION: Int = 665
    private var customerGPSTrackerListener: CustomerGPSTrackerListener? = null
    /**
     * Last fix from the callback; once set, requestLocationUpdates reparses it instead of
     * subscribing again, and nothing here clears it.
     */
    internal var currentLocation: Location? = null
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null

    init {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
        buildGoogleApiClient()
        createLocationCallback()
    }

    private fun createLocationCallback() {
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result is ignored and the stored location is kept.
                if (locationResult == null) {
                    return
                }
                Log.i(
                    "TAG",
                    locationResult!!.lastLocation.latitude.toString() + " , " + locationResult!!.lastLocation.longitude.toString()
                )
                currentLocation = locationResult!!.lastLocation
                parseLocationData()
            }
        }
    }

    private fun parseLocationData() {
        val geocoder = Geocoder(activity, Locale.getDefault())
        var addresses: List<Address?>? = null
        try {
            // Asks for at most one address; if the geocoder throws or finds nothing, nothing is
            // reported and the listener stays set.
            addresses =
                geocoder.getFromLocation(currentLocation!!.latitude, currentLocation!!.longitude, 1)
        } catch (ignored: Exception) {

        }
        if (addresses != null && addresses.isNotEmpty()) {
            // Updates stop as soon as an address exists, whether or not a county matches.
            pauseLocationUpdate()
            val locationCityName = addresses[0]!!.adminArea
            val locationTownName = addresses[0]!!.subAdminArea
            val cities = AppcentApplication.clientPreferences.citiesData
            // Fallback keeps the geocoder's names with "-1" ids: admin area X and sub-admin area Y
            // become UserLocation(X, "-1", Y, "-1") when no county name matches.
            var foundUserLocation = UserLocation(
                locationCityName.toString(),
                "-1",
                locationTownName.toString(),
                "-1"
            )
            if (cities != null) {
                try {
                    // The break leaves only the county loop, so later cities are still scanned and
                    // a later county with the same name replaces an earlier match. Any exception,
                    // such as a city with null counties, ends the scan and keeps what was matched
                    // so far.
                    for (city in cities) {
                        val counties = city?.counties
                        for (county in counties!!) {
                            if (locationTownName.toLowerCase() == county.countyName.toLowerCase()) {
                                foundUserLocation = UserLocation(
                                    city!!.cityName,
                                    city.id,
                                    county.countyName,
                                    county.id
                                )
                                break
                            }
                        }

                    }
                } catch (ignored: Exception) {
                }
                // Clearing the listener stops the timeout in requestLocationUpdates from reporting
                // a second time.
                if (customerGPSTrackerListener != null) {
                    customerGPSTrackerListener!!.onLocationFound(foundUserLocation)
                    customerGPSTrackerListener = null
                }
            } else {
                // Without a cached city list the listener gets null even though an address was
                // found.
                if (customerGPSTrackerListener != null) {
                    customerGPSTrackerListener!!.onLocationFound(null)
                    customerGPSTrackerListener = null
                }
            }
        }
    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(activity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(CustomerGPSTrackerConnectionFailedListener)
            .addApi(LocationServices.API)
            .build()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    /**
     * Must run on a thread with a Looper, since updates go to Looper.myLooper() and Handler()
     * binds to the current thread's looper.
     */
    fun requestLocationUpdates(customerGPSTrackerListener: CustomerGPSTrackerListener?) {
        this.customerGPSTrackerListener = customerGPSTrackerListener
        if (currentLocation != null) {
            parseLocationData()
            return
        }
        if (mGoogleApiClient != null && fusedLocationProviderClient != null) {
            mLocationRequest = LocationRequest.create()
            // Updates are requested every 120000 ms (2 * 60 * 1000), with the fastest interval
            // equal to it.
            mLocationRequest?.interval = 2 * 60 * 1000L
            mLocationRequest?.fastestInterval = 2 * 60 * 1000L
            mLocationRequest?.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                fusedLocationProviderClient?.requestLocationUpdates(
                    mLocationRequest,
                    mLocationCallback,
                    Looper.myLooper()
                );
                // After 10000 ms updates stop and a listener that is still set gets null; if
                // parseLocationData already answered, the listener is null and nothing is sent.
                Handler().postDelayed({
                    pauseLocationUpdate()
                    if (this.customerGPSTrackerListener != null) {
                        this.customerGPSTrackerListener!!.onLocationFound(null)
                        this.customerGPSTrackerListener = null
                    }
                }, 10000)
                return
            } else {
                // Needs the context to be an Activity; the call then falls through below, so the
                // listener gets null at once.
                ActivityCompat.requestPermissions(
                    activity as Activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    FINE_LOCATION_PERMISSION
                )
            }
        } else {
            // Without clients a new one is built and connected, and the listener gets null right
            // away.
            buildGoogleApiClient()
        }
        if (this.customerGPSTrackerListener != null) {
            this.customerGPSTrackerListener!!.onLocationFound(null)
            this.customerGPSTrackerListener = null
        }
    }

    /**
     * Shows a dialog whose confirm action opens the system location settings; cancelling does
     * nothing.
     */
    fun showSettingsAlert() {
        val listener = object : StatusCustomDialog.OnActionListener {
            override fun onDone() {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                activity.startActivity(intent)
            }

            override fun onCancel() {
            }
        }
        StatusCustomDialog(
            activity,
            null,
            "Konum Aç",
            "Obsalin uygulaması, konum bilgilerine\ngöre çevredeki ustalara hızla\nulaşmanı sağlar.",
            "Konumu Aç",
            "İptal",
            listener
        ).show()
    }

    fun isLocationEnabled(): Boolean {
        // On API 19 and above location counts as on unless LOCATION_MODE is OFF, and a missing
        // setting counts as off; older versions treat any non-empty allowed-providers string as
        // on.
        return if (Build.VERSION.SDK_INT >= 19) {
            try {
                Settings.Secure.getInt(
                    activity.getContentResolver(),
                    Settings.Secure.LOCATION_MODE
                ) != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                false
            }
        } else {
            val locationProviders: String = Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            !TextUtils.isEmpty(locationProviders)
        }
    }

    fun pauseLocationUpdate() {
        // Removes the update callback and disconnects the client; mGoogleApiClient stays non-null,
        // so a later requestLocationUpdates still subscribes through the fused client.
        if (fusedLocationProviderClient != null && fusedLocationProviderClient != null) {
            fusedLocationProviderClient?.removeLocationUpdates(mLocationCallback)
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient?.disconnect()
        }
    }

    override fun onConnected(p0: Bundle?) {
        // Passing null replaces any listener set before the connection finished, so the fix found
        // here is only cached in currentLocation for later calls.
        requestLocationUpdates(null)
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    fun requestLocationIfUserNotSaved() {
        // Runs only when the stored preference says the customer location was not selected
        // manually.
        if (!AppcentApplication.clientPreferences.isCustomerLocationSelectedManuel) {
            requestLocationUpdates(null)
        }
    }
}
