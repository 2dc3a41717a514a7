/*
 * Turns location start and stop calls into LocationCallbackRequest values and sends them through a
 * SenseGoogleApiClient, which later hands each one back to connected together with a live
 * GoogleApiClient. The public methods only wrap their arguments and send them. The actual
 * FusedLocationApi calls happen in connected, which reaches the client because the constructor
 * registers this handler as its callback. A request's target is either a service Intent, converted
 * to a PendingIntent only when the request is executed, or a LocationListener. One instance is
 * shared, built from the arguments of the first getInstance call.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiClient;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiClientCallback;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.activity.ClientConnectType;

/**
 * This class serves as a single point of registration and unregistration of location updates (via a PendingIntent
 * or a LocationListener) with the google api client.
 */
public class LocationClientHandlerV2 implements LocationClientHandler, SenseGoogleApiClientCallback<LocationCallbackRequest> {
    /**
     * Cleared only by reset.
     */
    private static LocationClientHandlerV2 instance;
    private static final Tracer TRACER = new Tracer(LocationClientHandlerV2.class.getSimpleName());

    private final QuinoaContext quinoaContext;
    private final SenseGoogleApiClient<LocationCallbackRequest> senseGoogleApiClient;

    /**
     * Private, so all construction goes through getInstance.
     */
    private LocationClientHandlerV2(QuinoaContext quinoaContext, SenseGoogleApiFactory senseGoogleApiFactory) {
        this.quinoaContext = quinoaContext;

        this.senseGoogleApiClient = senseGoogleApiFactory.<LocationCallbackRequest>getSenseGoogleApiClient(quinoaContext,
                "SenseLocationClientV2", com.google.android.gms.location.LocationServices.API);

        // Registering here means every request sent from this point on comes back to connected.
        senseGoogleApiClient.addCallback(this);
    }

    /**
     * After the first call the arguments are ignored, and the existing instance is returned even
     * if a different context or factory is passed.
     */
    public static LocationClientHandler getInstance(QuinoaContext quinoaContext, SenseGoogleApiFactory senseGoogleApiFactory) {
        if (instance == null) {
            synchronized (LocationClientHandlerV2.class) {
                if (instance == null) {
                    instance = new LocationClientHandlerV2(quinoaContext, senseGoogleApiFactory);
                }
            }
        }
        return instance;
    }

    @Override
    public void startMonitoringLocation(LocationRequest locationRequest, Intent serviceIntent) {
        TRACER.trace("START monitoring requested, location request: " + locationRequest);
        senseGoogleApiClient.send(new LocationCallbackRequest(ClientConnectType.START, locationRequest, serviceIntent));
    }

    @Override
    public void startMonitoringLocation(LocationRequest locationRequest, LocationListener locationListener) {
        TRACER.trace("START monitoring requested, location request: " + locationRequest);
        senseGoogleApiClient.send(new LocationCallbackRequest(ClientConnectType.START, locationRequest, locationListener));
    }

    @Override
    public void stopMonitoringLocation(Intent serviceIntent) {
        TRACER.trace("STOP monitoring requested: " + serviceIntent);
        // A stop carries no LocationRequest; only the target identifies which registration to
        // remove.
        senseGoogleApiClient.send(new LocationCallbackRequest(ClientConnectType.STOP, null, serviceIntent));
    }

    @Override
    public void stopMonitoringLocation(LocationListener locationListener) {
        TRACER.trace("STOP monitoring requested: " + locationListener);
        senseGoogleApiClient.send(new LocationCallbackRequest(ClientConnectType.STOP, null, locationListener));
    }

    @Override
    public QuinoaContext getContext() {
        return quinoaContext;
    }

    @Override
    public void connected(QuinoaContext context, GoogleApiClient googleApiClient, LocationCallbackRequest locationCallbackRequest) {
        TRACER.trace("Connected: " + locationCallbackRequest.getConnectType());

        // Dispatches on the operation type recorded when the request was sent, so the stored
        // request's type alone decides whether updates are added or removed.
        switch (locationCallbackRequest.getConnectType()) {
            case START:
                requestLocationUpdate(googleApiClient, locationCallbackRequest);
                break;
            case STOP:
                removeLocationUpdate(googleApiClient, locationCallbackRequest);
                break;
            // Any unrecognized type is handled as a stop, so an unexpected value removes updates
            // rather than adding them.
            default:
                TRACER.trace("ClientConnectType is unknown, shutting down just in case. ConnectType: " +
                        locationCallbackRequest.getConnectType());
                removeLocationUpdate(googleApiClient, locationCallbackRequest);
                break;
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void requestLocationUpdate(GoogleApiClient googleApiClient, LocationCallbackRequest locationCallbackRequest) {
        TRACER.trace("Request location update: " + locationCallbackRequest);

        // The Intent takes priority if both targets are set, though neither constructor sets both.
        // If neither is set, nothing is requested.
        if (locationCallbackRequest.getIntentServiceHandler() != null) {
            // removeLocationUpdate builds its PendingIntent from the same Intent with the same 0
            // argument, so registration and removal go through identical creation.
            PendingIntent pendingIntent = this.quinoaContext.createPendingIntent(locationCallbackRequest.getIntentServiceHandler(), 0);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient,
                    locationCallbackRequest.getLocationRequest(), pendingIntent);
        } else if (locationCallbackRequest.getLocationListener() != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient,
                    locationCallbackRequest.getLocationRequest(),
                    locationCallbackRequest.getLocationListener());
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void removeLocationUpdate(GoogleApiClient googleApiClient, LocationCallbackRequest locationCallbackRequest) {
        TRACER.trace("Remove location update: " + locationCallbackRequest);

        // Mirrors requestLocationUpdate's target selection, so a stop built with the same target
        // removes what the matching start registered.
        if (locationCallbackRequest.getIntentServiceHandler() != null) {
            PendingIntent pendingIntent = this.quinoaContext.createPendingIntent(locationCallbackRequest.getIntentServiceHandler(), 0);
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, pendingIntent);
        } else if (locationCallbackRequest.getLocationListener() != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationCallbackRequest.getLocationListener());
        }
    }

    /**
     * Clears the shared instance, so the next getInstance builds a new one from its own arguments.
     */
    @VisibleForTesting
    static void reset() {
        instance = null;
    }
}
