// Stand-in for Google Play services location (com.google.android.gms.location): the fused location
// client, reporting the fixes of the platform's LocationManager (GPS and network providers) instead
// of Play services'.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * requestLocationUpdates listens to the GPS and network providers of the LocationManager (those the
 * device has) at the request's interval and hands each fix to the callback as a LocationResult, on
 * the given looper (the calling thread's when null). The newest last-known fix of those providers
 * is handed over first, as the fused provider reports a fix it already has. A second request with
 * the same callback replaces the first; removeLocationUpdates stops it. Both need the location
 * permission, as the real client does.
 */
public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, Registration> registrations =
            Collections.synchronizedMap(new HashMap<LocationCallback, Registration>());

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (callback == null) {
            throw new IllegalArgumentException("Listener must not be null");
        }
        removeLocationUpdates(callback);
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        long interval = request == null ? 0 : request.getFastestInterval();
        Registration registration = new Registration(callback, new Handler(looper));
        registrations.put(callback, registration);
        Location last = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, interval, 0f, registration, looper);
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            Location first = last;
            registration.handler.post(() -> registration.onLocationChanged(first));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration = registrations.remove(callback);
        if (registration != null) {
            registration.active = false;
            locationManager.removeUpdates(registration);
        }
        return Tasks.forResult(null);
    }

    /** One callback's listener on the providers. */
    private static final class Registration implements LocationListener {

        final LocationCallback callback;
        final Handler handler;
        volatile boolean active = true;

        Registration(LocationCallback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
