/*
 * Registers and removes fused location updates for callers, delivered either to a PendingIntent or
 * to a LocationCallback on a given Looper, through the context's FusedLocationProviderClient. One
 * lazily created shared instance holds a permission checker and an event logger. Each start call
 * checks fine location permission first. If the permission is missing, it logs a permission-denied
 * event and a warning instead of requesting updates. If the request task fails, it logs a
 * client-connection-failed event. Stop calls skip the permission check and go straight to
 * removeLocationUpdates.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.Manifest;
import android.app.PendingIntent;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.events.GenericEventData;
import com.talvato.android.quinoa.lib.permissions.PermissionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class serves as a single point of registration/unregistration of location callbacks/pending intents with
 * the {@link com.google.android.gms.location.FusedLocationProviderClient} object used for interfacing with
 * Google Play Services.
 */
public class LocationClientHandlerV3 implements ILocationClientHandler {
    /**
     * Built by the first getInstance call and returned to every later caller.
     */
    private static LocationClientHandlerV3 theInstance;
    private static final Tracer TRACER = new Tracer(LocationClientHandlerV3.class.getSimpleName());
    /**
     * Dedicated lock object, so instance creation does not synchronize on the class itself.
     */
    private static final Object INSTANCE_LOCK = new Object();

    private final PermissionUtils permissionUtils;
    private final GeneralEventLogger generalEventLogger;

    /**
     * Package-private, so code in the same package can pass its own permission checker and logger
     * instead of the defaults that getInstance supplies.
     */
    LocationClientHandlerV3(PermissionUtils permissionUtils, GeneralEventLogger logger) {
        this.permissionUtils = permissionUtils;
        this.generalEventLogger = logger;
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building one.
     */
    public static ILocationClientHandler getInstance() {
        if (theInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (theInstance == null) {
                    theInstance = new LocationClientHandlerV3(new PermissionUtils(), GeneralEventLogger.INSTANCE);
                }
            }
        }
        return theInstance;
    }

    /* ********** ILocationClientHandler methods ***************************************************/

    @Override
    @SuppressWarnings("ResourceType")
    public void startMonitoringLocation(QuinoaContext quinoaContext, LocationRequest locationRequest, PendingIntent pendingIntent) {
        // Request location updates only if user has granted permission
        if (hasLocationPermission(quinoaContext)) {
            TRACER.trace("Start location monitoring via PendingIntent: " + locationRequest);
            // Only failure is handled; a successful task needs no follow-up here.
            quinoaContext.getFusedLocationProviderClient().requestLocationUpdates(locationRequest, pendingIntent)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The exception itself is not recorded, only an event stamped with the
                            // current time.
                            generalEventLogger.log(new GenericEventData(new Date(), EventTypes.GOOGLE_CLIENT_CONNECTION_FAILED), false);
                        }
                    });
        } else {
            // A denied request is dropped rather than queued, so the caller must call start again
            // once permission is granted.
            logLocationDeniedEvent(generalEventLogger, "location_permission_denied");
            TRACER.traceWarning("User has not granted location permission.");
        }
    }

    /**
     * Same permission gate and failure logging as the PendingIntent overload, but updates are
     * delivered to the callback on the supplied Looper's thread.
     */
    @Override
    @SuppressWarnings("ResourceType")
    public void startMonitoringLocation(QuinoaContext quinoaContext, LocationRequest locationRequest,
                                        LocationCallback locationCallback, Looper looper) {
        // Request location updates only if user has granted permission
        if (hasLocationPermission(quinoaContext)) {
            TRACER.trace("Start location monitoring via LocationCallback: " + locationRequest);
            quinoaContext.getFusedLocationProviderClient().requestLocationUpdates(locationRequest, locationCallback, looper)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            generalEventLogger.log(new GenericEventData(new Date(), EventTypes.GOOGLE_CLIENT_CONNECTION_FAILED), false);
                        }
                    });
        } else {
            logLocationDeniedEvent(generalEventLogger, "location_permission_denied");
            TRACER.traceWarning("User has not granted location permission.");
        }
    }

    /**
     * Removal runs with no permission check, so it can be called in any permission state; the
     * returned task is not observed, so failures go unlogged.
     */
    @Override
    public void stopMonitoringLocation(QuinoaContext quinoaContext, PendingIntent pendingIntent) {
        TRACER.trace("Stop location monitoring via PendingIntent: " + pendingIntent);
        quinoaContext.getFusedLocationProviderClient().removeLocationUpdates(pendingIntent);
    }

    @Override
    public void stopMonitoringLocation(QuinoaContext quinoaContext, LocationCallback locationCallback) {
        TRACER.trace("Stop location monitoring via LocationCallback: " + locationCallback);
        quinoaContext.getFusedLocationProviderClient().removeLocationUpdates(locationCallback);
    }

    /* ********** Private methods ******************************************************************/

    private boolean hasLocationPermission(QuinoaContext quinoaContext) {
        // Only ACCESS_FINE_LOCATION is tested, so an app holding just coarse location is treated
        // as denied.
        return permissionUtils.isPermissionGranted(quinoaContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Static and taking the logger as a parameter, so it can be used without an instance; the
     * reason string is stored under the key "reason" in the event params.
     */
    static void logLocationDeniedEvent(GeneralEventLogger eventLogger, String reason) {
        // Send an event stating that location permission has been denied
        Map<String, String> params = new HashMap<>();
        params.put("reason", reason);
        eventLogger.log(new GenericEventData(new Date(), EventTypes.LOCATION_PERMISSION_DENIED, params), false);
    }
}
