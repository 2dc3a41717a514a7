/*
 * Shared last timestamp, volatile so every thread sees writes; starts at -1.
 */
package io.belriza;

public class TimestampHolder {
    public static volatile long lastValue = -1L;
}
