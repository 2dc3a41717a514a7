/*
 * Lists the visit kinds, each carrying a display description, and maps a name to its constant
 * regardless of case. Any name that matches no constant gives null instead.
 */
package com.talvato.android.quinoa.lib.visit;

import android.support.annotation.Nullable;

import java.util.Locale;

public enum VisitType {
    ARRIVAL("Arrival"),
    DEPARTURE("Departure"),
    FAKE("Fake");

    public final String description;

    VisitType(String description) {
        this.description = description;
    }

    @Nullable
    public static VisitType fromName(String desc) {
        try {
            // The lookup is against constant names, not descriptions. Upper-casing with Locale.US
            // keeps it independent of the device locale. An unknown name makes valueOf throw and a
            // null name fails on toUpperCase; both are caught and turned into null.
            return VisitType.valueOf(desc.toUpperCase(Locale.US));
        } catch (Exception e) {
            return null;
        }
    }
}
