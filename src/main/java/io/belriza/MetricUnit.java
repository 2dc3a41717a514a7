/*
 * Lists the units a Metric can carry, each paired with the string getUnit returns. Plain units use
 * their bare name, while average, maximum and minimum variants add a Unit prefix, as COUNT_AVERAGE
 * gives UnitCountAverage.
 */
package io.belriza;

import androidx.annotation.NonNull;

public enum MetricUnit {
    COUNT("Count"),
    SECONDS("Seconds"),
    MILLISECONDS("Milliseconds"),
    COUNT_AVERAGE("UnitCountAverage"),
    COUNT_MAXIMUM("UnitCountMaximum"),
    COUNT_MINIMUM("UnitCountMinimum"),
    SECONDS_AVERAGE("UnitSecondsAverage"),
    SECONDS_MAXIMUM("UnitSecondsMaximum"),
    SECONDS_MINIMUM("UnitSecondsMinimum"),
    MILLISECONDS_AVERAGE("UnitMillisecondsAverage"),
    MILLISECONDS_MAXIMUM("UnitMillisecondsMaximum"),
    MILLISECONDS_MINIMUM("UnitMillisecondsMinimum");

    @NonNull
    private final String unit;

    MetricUnit(@NonNull String unit) {
        this.unit = unit;
    }

    @NonNull
    public String getUnit() {
        return unit;
    }

}
