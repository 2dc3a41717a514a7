package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

/**
 * A location taken sooner than the detector's minimum update interval after the last accepted one
 * is refused.
 */
public class MinUpdateIntervalLocationValidator {
    public VisitLocationStatus validate(Location location, VisitDetector visitDetector) {
        LocationWrapper last = visitDetector.getLastLocation();
        if (last != null && location.getTime() - last.getTime() < visitDetector.getMinLocUpdateIntervalMs()) {
            return VisitLocationStatus.MIN_INTERVAL_VIOLATION;
        }
        return VisitLocationStatus.LOCATION_OK;
    }
}
