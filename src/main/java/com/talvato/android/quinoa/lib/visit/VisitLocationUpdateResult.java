package com.talvato.android.quinoa.lib.visit;

/**
 * What became of a pulled location, and whether the location request that delivered it can stop.
 */
public enum VisitLocationUpdateResult {
    NO_VISIT_CHANGE(true, "location accepted, no arrival or departure"),
    TRIGGERED_VISIT(true, "visit triggered"),
    BAD_AREA(true, "location outside the region"),
    INVALID_DETAILS(true, "invalid detect or visit type"),
    TOO_FAST_UPDATE(false, "location too soon after the last one"),
    BAD_ACCURACY(false, "location accuracy too low"),
    EMPTY_LOCATION(false, "no location");

    public final boolean stopVisitLocationUpdates;
    public final String description;

    VisitLocationUpdateResult(boolean stopVisitLocationUpdates, String description) {
        this.stopVisitLocationUpdates = stopVisitLocationUpdates;
        this.description = description;
    }
}
