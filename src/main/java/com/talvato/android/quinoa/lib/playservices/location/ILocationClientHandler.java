package com.talvato.android.quinoa.lib.playservices.location;

import android.app.PendingIntent;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Starts and stops location updates, delivered to a PendingIntent or to a callback.
 */
public interface ILocationClientHandler {
    void startMonitoringLocation(QuinoaContext quinoaContext, LocationRequest locationRequest, PendingIntent pendingIntent);

    void startMonitoringLocation(QuinoaContext quinoaContext, LocationRequest locationRequest, LocationCallback locationCallback, Looper looper);

    void stopMonitoringLocation(QuinoaContext quinoaContext, PendingIntent pendingIntent);

    void stopMonitoringLocation(QuinoaContext quinoaContext, LocationCallback locationCallback);
}
