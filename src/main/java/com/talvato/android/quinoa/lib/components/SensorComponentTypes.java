package com.talvato.android.quinoa.lib.components;

/**
 * The sensor components of the downloaded config's COMPONENTS part, named as in the config.
 */
public enum SensorComponentTypes {
    ACCELEROMETER(true), ACTIVITY(false), BAROMETER(false), BATTERY(false), BATTERY_EVENT(false), WIFI(false);

    private final boolean highFrequency;

    SensorComponentTypes(boolean highFrequency) {
        this.highFrequency = highFrequency;
    }

    public boolean isHighFrequency() {
        return highFrequency;
    }

    public static SensorComponentTypes getByName(String name) {
        for (SensorComponentTypes type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
