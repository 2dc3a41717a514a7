package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

import com.talvato.android.quinoa.lib.region.RegionChecker;

/**
 * A location outside the United States is a bad area, unless the config's VISIT_NA_CHECK says to skip the check.
 */
public class BadAreaLocationValidator {
    private final VisitUtils visitUtils;
    private final RegionChecker regionChecker;

    public BadAreaLocationValidator(VisitUtils visitUtils, RegionChecker regionChecker) {
        this.visitUtils = visitUtils;
        this.regionChecker = regionChecker;
    }

    public VisitLocationStatus validate(Location location, VisitDetector visitDetector) {
        if (visitUtils.shouldSkipVisitNaCheck() || regionChecker.isInUnitedStates(location.getLatitude(), location.getLongitude())) {
            return VisitLocationStatus.LOCATION_OK;
        }
        return VisitLocationStatus.BAD_AREA;
    }
}
