package com.talvato.android.quinoa.lib.visit;

/**
 * Whether a visit's sensor data is collected, or skipped when the visit departs from a personal place.
 */
public enum DataCollectionStatus {
    COLLECT, SKIP_ON_DEPARTURE
}
