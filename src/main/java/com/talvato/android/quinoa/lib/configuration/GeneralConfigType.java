package com.talvato.android.quinoa.lib.configuration;

/**
 * The sections of the downloaded config's GENERAL part, named as in the config.
 */
public enum GeneralConfigType {
    CONFIGURATION, EVENT_UPLOAD, HOME_DETERMINATION, ERROR_UPLOADING, HEARTBEAT, VISIT_ANNOTATION, NOTIFICATION,
    VISIT_DETECTOR, VISIT_NA_CHECK, SENSOR_PULL_INTERVAL, REVERSE_GEOCODING;

    public static GeneralConfigType getByName(String name) {
        for (GeneralConfigType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
