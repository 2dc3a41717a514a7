package com.talvato.android.quinoa.lib.configuration;

/**
 * The sections of the downloaded config's DATA_COLLECTION part, named as in the config.
 */
public enum DataCollectionConfigType {
    VISIT_SENSOR_DATA;

    public static DataCollectionConfigType getByName(String name) {
        for (DataCollectionConfigType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
