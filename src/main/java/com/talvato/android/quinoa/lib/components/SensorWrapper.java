package com.talvato.android.quinoa.lib.components;

import android.hardware.Sensor;

/**
 * A device sensor, or null where the device has none of that type.
 */
public class SensorWrapper {
    private final Sensor sensor;

    public SensorWrapper(Sensor sensor) {
        this.sensor = sensor;
    }

    public Sensor getSensor() {
        return sensor;
    }
}
