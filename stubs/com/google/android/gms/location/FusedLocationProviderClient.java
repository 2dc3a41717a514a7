// Stand-in for Google Play services' FusedLocationProviderClient: hands on to android.location.LocationManager
// (its fused provider, or GPS where there is none). A PendingIntent gets each location as Play services sends
// it, under the extra "com.google.android.location.LOCATION". A new request for the same PendingIntent or callback
// replaces the one before, and a request ends after its expiration duration.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    static final String EXTRA_LOCATION = "com.google.android.location.LOCATION";
    private static final Map<Object, LocationListener> LISTENERS = new ConcurrentHashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String provider() {
        return locationManager.getAllProviders().contains(LocationManager.FUSED_PROVIDER)
                ? LocationManager.FUSED_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Each fix is passed as a one-location result and onLocationAvailability is never called,
        // unlike Play services, which reports availability changes to the callback.
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        return requestLocationUpdates(request, callback, listener, looper != null ? looper : Looper.getMainLooper());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        LocationListener listener = location -> {
            try {
                pendingIntent.send(context, 0, new Intent().putExtra(EXTRA_LOCATION, location));
            } catch (PendingIntent.CanceledException e) {
                removeLocationUpdates(pendingIntent);
            }
        };
        return requestLocationUpdates(request, pendingIntent, listener, Looper.getMainLooper());
    }

    private Task<Void> requestLocationUpdates(LocationRequest request, Object key, LocationListener listener, Looper looper) {
        try {
            LocationListener replaced = LISTENERS.put(key, listener);
            if (replaced != null) {
                locationManager.removeUpdates(replaced);
            }
            // Only the interval reaches LocationManager, and one provider is used: priority and
            // fastest interval are ignored, unlike Play services, which picks sources by priority
            // and may deliver as often as the fastest interval.
            locationManager.requestLocationUpdates(provider(), request.getInterval(), 0f, listener, looper);
            if (request.getExpirationDuration() < Long.MAX_VALUE) {
                new Handler(looper).postDelayed(() -> {
                    if (LISTENERS.remove(key, listener)) {
                        locationManager.removeUpdates(listener);
                    }
                }, request.getExpirationDuration());
            }
            return new Task<>(null, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return remove(callback);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        return remove(pendingIntent);
    }

    private Task<Void> remove(Object key) {
        LocationListener listener = LISTENERS.remove(key);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new Task<>(null, null);
    }
}
