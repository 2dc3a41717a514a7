package com.talvato.android.quinoa.lib.visit;

public enum VisitLocationStatus {
    LOCATION_OK, BAD_AREA, MIN_INTERVAL_VIOLATION, BAD_ACCURACY
}
