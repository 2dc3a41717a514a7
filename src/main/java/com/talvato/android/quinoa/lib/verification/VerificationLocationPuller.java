/*
 * Runs a one-shot location pull for data-collection verification. triggerLocationPulling registers
 * a balanced-power request with the VerificationLocationCallback, which calls back into
 * onLocationResult or onLocationUnavailability. Both stop monitoring through cleanup, and a
 * non-null location first triggers a fake visit.
 */
package com.talvato.android.quinoa.lib.verification;

import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;

public class VerificationLocationPuller implements ILocationPullerCallback
{
    private static final Tracer TRACER = new Tracer("VerificationLocationPuller");
    /**
     * The request expires after one minute; updates are asked for once a second until then.
     */
    private final long locRequestExpirationMs = TimeConstants.MINUTE.numMs(1);
    private final long locRequestIntervalMs = TimeConstants.SECOND.numMs(1);
    private final QuinoaContext quinoaContext;
    private final ILocationClientHandler locationClientHandler;
    private final VerificationLocationCallback locationCallback;

    public VerificationLocationPuller(final QuinoaContext quinoaContext, final ILocationClientHandler locationClientHandler, VerificationLocationCallback callback)
    {
        this.quinoaContext = quinoaContext;
        this.locationClientHandler = locationClientHandler;
        this.locationCallback = callback;
        // Wires the callback back to this puller; without it the callback's handlers would hit a
        // null reference.
        this.locationCallback.setVerificationLocationPullerCallback(this);
    }

    public void triggerLocationPulling()
    {
        // Read through the getters so tests can shorten the timings.
        long expiration = getLocRequestExpirationMs();
        long interval = getLocRequestIntervalMs();
        // Build the location request
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setExpirationDuration(expiration);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The fastest and normal intervals are equal, so updates are not expected faster than once
        // a second.
        locationRequest.setFastestInterval(interval);
        locationRequest.setInterval(interval);
        // Request location updates
        locationClientHandler.startMonitoringLocation(quinoaContext, locationRequest, locationCallback, null);
    }

    void cleanup()
    {
        TRACER.trace("cleanup");
        // Removes the callback from the location client so no further results arrive after the
        // first outcome.
        locationClientHandler.stopMonitoringLocation(quinoaContext, locationCallback);
    }

    @Override
    public void onLocationResult(boolean isLocationNotNull)
    {
        // A fake visit is triggered only when an actual location was received; cleanup runs either
        // way.
        if (isLocationNotNull)
        {
            getDataCollectionVerification().triggerFakeVisit();
        }
        cleanup();
    }

    @Override
    public void onLocationUnavailability() {
        cleanup();
    }

    @VisibleForTesting
    DataCollectionVerification getDataCollectionVerification()
    {
        return DataCollectionVerificationBuilder.build(quinoaContext);
    }

    @VisibleForTesting
    long getLocRequestExpirationMs() {
        return locRequestExpirationMs;
    }

    @VisibleForTesting
    long getLocRequestIntervalMs() {
        return locRequestIntervalMs;
    }
}
