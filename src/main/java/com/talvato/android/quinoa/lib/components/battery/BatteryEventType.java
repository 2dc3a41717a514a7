package com.talvato.android.quinoa.lib.components.battery;

import java.util.Locale;

/**
 * The battery broadcasts that become events; the event name is the constant's name in lower case.
 */
public enum BatteryEventType {
    ACTION_BATTERY_LOW, ACTION_BATTERY_OKAY, BATTERY_STATUS_CHARGING, BATTERY_STATUS_DISCHARGING, BATTERY_STATUS_FULL,
    BATTERY_STATUS_NOT_CHARGING, BATTERY_STATUS_UNKNOWN, BATTERY_PLUGGED_AC, BATTERY_PLUGGED_USB;

    public String getEventName() {
        return name().toLowerCase(Locale.US);
    }
}
