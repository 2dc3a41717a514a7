/*
 * Takes a snapshot of a platform SensorEvent: its values array copied, its accuracy, and its
 * timestamp turned into milliseconds. Code outside this class can only get an instance through the
 * static factory, which converts the timestamp with the supplied SensorTimestampConverter before
 * calling the private constructor. Equality compares the values element by element together with
 * accuracy and time.
 */
package com.talvato.android.quinoa.lib.components;

import android.hardware.SensorEvent;

import java.util.Arrays;

/**
 * Represents a sensor event item, holding a copy of the event's values, its accuracy and its time
 */
public class SensorEventWrapper {

    private final float[] values;
    private final int accuracy;
    private final long sensorTimeInMillis;

    /**
     * @param event             the raw sensor event
     * @param eventTimeInMillis the time in milliseconds that the sensor event occurred.
     */
    private SensorEventWrapper(SensorEvent event, long eventTimeInMillis) {
        // clone so array isn't reused
        values = event.values.clone();
        accuracy = event.accuracy;
        sensorTimeInMillis = eventTimeInMillis;
    }

    public static SensorEventWrapper createSensorEventWrapper(SensorEvent sensorEvent,
                                                              SensorTimestampConverter timestampConverter) {
        // The raw event timestamp goes through the converter's nanos-to-millis method, and the
        // result is stored as this wrapper's time.
        long eventTimeInMillis = timestampConverter.convertNanosTimestampToMillis(sensorEvent.timestamp);
        return new SensorEventWrapper(sensorEvent, eventTimeInMillis);
    }

    public float[] getValues() {
        // Returns the stored copy itself, so writing into it changes this wrapper and its
        // hashCode.
        return values;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getSensorTimeInMillis() {
        return sensorTimeInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can compare equal to an instance of this
        // class.
        if (!(o instanceof SensorEventWrapper)) {
            return false;
        }

        SensorEventWrapper other = (SensorEventWrapper) o;

        // Arrays.equals compares the arrays element by element rather than by reference.
        return accuracy == other.accuracy && sensorTimeInMillis == other.sensorTimeInMillis
                && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        int result = (values != null ? Arrays.hashCode(values) : 0);
        result = 31 * result + accuracy;
        // Folds the 64-bit time into 32 bits by XORing its upper and lower halves.
        result = 31 * result + (int) (sensorTimeInMillis ^ (sensorTimeInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SensorEventWrapper{" +
                "values=" + Arrays.toString(values) +
                ", accuracy=" + accuracy +
                ", sensorTimeInMillis=" + sensorTimeInMillis +
                '}';
    }
}
