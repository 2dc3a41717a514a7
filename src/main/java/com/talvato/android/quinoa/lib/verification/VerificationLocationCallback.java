/*
 * Receives Play Services location updates during a verification run and passes the outcome to an
 * ILocationPullerCallback: a result with or without a last location, or a report that location is
 * unavailable. setVerificationLocationPullerCallback must be called before any update arrives,
 * because both handlers dereference the callback without a null check; VerificationLocationPuller
 * does this in its constructor. An unavailable report also shows a notification through
 * DataCollectionVerification.
 */
package com.talvato.android.quinoa.lib.verification;

import android.location.Location;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;

public class VerificationLocationCallback extends LocationCallback
{
    private static final Tracer TRACER = new Tracer("VerificationLocationCallback");
    private final QuinoaContext quinoaContext;
    private ILocationPullerCallback locationPullerCallback;

    public VerificationLocationCallback(QuinoaContext quinoaContext)
    {
        this.quinoaContext = quinoaContext;
    }

    @Override
    public void onLocationResult(LocationResult locationResult)
    {
        // getLastLocation can be null, for example when the request expired without a fix; only
        // whether it is null is passed on.
        Location location = locationResult.getLastLocation();

        if (location == null)
        {
            TRACER.traceError(new RuntimeException("No location received, either location pull timeout or no cached location available."));
        }
        else
        {
            TRACER.trace("Location found");
        }

        // This runs in both branches, so the puller always gets a result and can stop monitoring.
        locationPullerCallback.onLocationResult(location != null);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability)
    {
        doActionOnLocationAvailability(locationAvailability.isLocationAvailable());
    }

    void doActionOnLocationAvailability(final boolean isLocationAvailable)
    {
        // Only a false availability report acts; true is ignored and the request keeps running.
        if (!isLocationAvailable)
        {
            TRACER.traceError(new RuntimeException("Location services not available. Please check location settings."));
            getDataCollectionVerification().showNotification("Location services not available. Please check location settings.", false);
            locationPullerCallback.onLocationUnavailability();
        }
    }

    void setVerificationLocationPullerCallback(final ILocationPullerCallback locationPullerCallback) {
        this.locationPullerCallback = locationPullerCallback;
    }

    @VisibleForTesting
    DataCollectionVerification getDataCollectionVerification()
    {
        // A new DataCollectionVerification is built on each call; tests override this method.
        return DataCollectionVerificationBuilder.build(quinoaContext);
    }
}
