package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

/**
 * A location less accurate than the current stage allows is refused, unless the device is at a
 * place and the location lies farther from it than the departure radius for bad accuracy.
 */
public class BadAccuracyLocationValidator {
    public VisitLocationStatus validate(Location location, VisitDetector visitDetector) {
        boolean moving = VisitDetector.STAGE_MOVING.equals(visitDetector.getCurrentStage());
        long maxAccuracyM = moving ? visitDetector.getMaxAccuracyTravelM() : visitDetector.getMaxAccuracyStationaryM();
        if (location.getAccuracy() <= maxAccuracyM) {
            return VisitLocationStatus.LOCATION_OK;
        }
        LocationWrapper arrival = visitDetector.getLastArrival();
        if (!moving && arrival != null
                && VisitDetector.distance(arrival, location) > visitDetector.getMinDepartureRadiusForBadAccuracyM()) {
            return VisitLocationStatus.LOCATION_OK;
        }
        return VisitLocationStatus.BAD_ACCURACY;
    }
}
