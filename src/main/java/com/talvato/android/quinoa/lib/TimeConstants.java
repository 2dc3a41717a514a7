/*
 * Each constant holds its length in milliseconds, built from the unit before it: SECOND 1000,
 * MINUTE 60,000, HOUR 3,600,000, DAY 86,400,000.
 */
package com.talvato.android.quinoa.lib;

/**
 * Helper enum to convert any time into millis, seconds etc for time calculations
 *
 */
public enum TimeConstants {
    MICROSECOND(1000),
    MILLISECOND(1),
    SECOND(MILLISECOND.numMs(1000)),
    MINUTE(SECOND.numMs(60)),
    HOUR(MINUTE.numMs(60)),
    DAY(HOUR.numMs(24));

    private final long milliseconds;

    TimeConstants(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long numMs(long count) {
        return count * milliseconds;
    }

    public long numMs() {
        return milliseconds;
    }

    public long fromSeconds(long count) {
        // Integer division truncates: MINUTE.fromSeconds(90) = 90,000 / 60,000 = 1.
        return count * SECOND.numMs() / numMs();
    }

    public long toSeconds() {
        return numMs() / SECOND.numMs();
    }

    public long asSeconds(long count) {
        return numMs(count) / SECOND.numMs();
    }
}
