package com.talvato.android.quinoa.lib.components;

import android.os.SystemClock;

/**
 * Turns a sensor event's timestamp (nanoseconds since boot) into wall-clock milliseconds.
 */
public class SensorTimestampConverter {
    public long convertNanosTimestampToMillis(long nanos) {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + nanos / 1000000L;
    }
}
