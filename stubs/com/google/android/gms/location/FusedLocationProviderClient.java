// Stand-in for Google Play services' FusedLocationProviderClient: hands on to android.location.LocationManager
// (its fused provider, or GPS where there is none).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String provider() {
        return locationManager.getAllProviders().contains(LocationManager.FUSED_PROVIDER)
                ? LocationManager.FUSED_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        try {
            LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            synchronized (LISTENERS) {
                LISTENERS.put(callback, listener);
            }
            locationManager.requestLocationUpdates(provider(), request.getInterval(), 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
            return new Task<>(null);
        } catch (RuntimeException e) {
            return new Task<>(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        try {
            locationManager.requestLocationUpdates(provider(), request.getInterval(), 0f, pendingIntent);
            return new Task<>(null);
        } catch (RuntimeException e) {
            return new Task<>(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        locationManager.removeUpdates(pendingIntent);
        return new Task<>(null);
    }
}
