package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

/**
 * Runs the location checks in order: region, then update interval, then accuracy. The first that
 * fails gives the status.
 */
public class MainVisitLocationValidator {
    private final BadAreaLocationValidator badAreaLocationValidator;
    private final MinUpdateIntervalLocationValidator minUpdateIntervalLocationValidator;
    private final BadAccuracyLocationValidator badAccuracyLocationValidator;

    public MainVisitLocationValidator(BadAreaLocationValidator badAreaLocationValidator,
                                      MinUpdateIntervalLocationValidator minUpdateIntervalLocationValidator,
                                      BadAccuracyLocationValidator badAccuracyLocationValidator) {
        this.badAreaLocationValidator = badAreaLocationValidator;
        this.minUpdateIntervalLocationValidator = minUpdateIntervalLocationValidator;
        this.badAccuracyLocationValidator = badAccuracyLocationValidator;
    }

    public VisitLocationStatus validate(Location location, VisitDetector visitDetector) {
        VisitLocationStatus status = badAreaLocationValidator.validate(location, visitDetector);
        if (status == VisitLocationStatus.LOCATION_OK) {
            status = minUpdateIntervalLocationValidator.validate(location, visitDetector);
        }
        if (status == VisitLocationStatus.LOCATION_OK) {
            status = badAccuracyLocationValidator.validate(location, visitDetector);
        }
        return status;
    }
}
