package com.talvato.android.quinoa.lib.visit;

import java.util.Locale;

/**
 * How a visit was detected: from real locations, or faked by the data collection verification.
 */
public enum DetectType {
    LOCATION("location"), VERIFICATION("verification");

    private final String description;

    DetectType(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }

    /** @return the type of that name, or LOCATION for a missing or unknown name */
    public static DetectType fromName(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.US));
        } catch (Exception e) {
            return LOCATION;
        }
    }
}
