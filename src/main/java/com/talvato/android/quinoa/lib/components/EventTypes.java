/*
 * Lists every event type with its integer code and whether it is debug-only. Codes are grouped: 1
 * to 10 for data events, 20 to 36 for SDK status and notification events, and 100 to 108 for debug
 * events.
 */
package com.talvato.android.quinoa.lib.components;

/**
 * The type of each recorded event; the value is written to the event files as "event_type".
 */
public enum EventTypes {
    /**
     * Codes are set explicitly, not taken from ordinal, so reordering constants never changes what
     * is written. A new constant needs a code not already used.
     */
    ACCELEROMETER(1), ACTIVITY(2), BAROMETER(3), BATTERY_INFO(4), BATTERY_EVENT(5), WIFI(6), VISIT(7),
    REVERSE_GEOCODE(8), DEMOGRAPHIC(9), HEARTBEAT(10),
    ERROR(20), RESTART_SDK(21), SKIP_WIFI_COLLECTION(22), VISIT_LOCATION_BLOCKED(23), LOCATION_PERMISSION_DENIED(24),
    GOOGLE_CLIENT_CONNECTION_FAILED(25), VD_BAD_LOCATION_ACCURACY(26),
    VD_FOREGROUND_NOTIFICATION_LOC_PERMISSION(30), VD_FOREGROUND_NOTIFICATION_NOTIFY_PERMISSION(31),
    VD_TRAVEL_FOREGROUND_NOTIFICATION_DEPART(32), VD_TRAVEL_FOREGROUND_NOTIFICATION_ARRIVAL(33),
    VD_TRAVEL_FOREGROUND_NOTIFICATION_COMPLETE(34), VD_TRAVEL_FOREGROUND_NOTIFICATION_FINISH(35),
    VD_TRAVEL_FOREGROUND_NOTIFICATION_ERROR(36),
    /**
     * Only the constants from 100 up pass true. Every other constant goes through the one-argument
     * constructor and so is not a debug event.
     */
    DEBUG(100, true), SERVICE_CREATE(101, true), SERVICE_DESTROY(102, true), SERVICE_START(103, true),
    SERVICE_FINISH(104, true), SERVICE_SKIP(105, true), SERVICE_ERROR(106, true), SERVICE_RESULT(107, true),
    SERVICE_PERFORMANCE(108, true);

    private final int value;
    private final boolean debugEvent;

    EventTypes(int value) {
        this(value, false);
    }

    EventTypes(int value, boolean debugEvent) {
        this.value = value;
        this.debugEvent = debugEvent;
    }

    public int getValue() {
        return value;
    }

    /**
     * Debug events are written only while the config enables debug logging.
     */
    public boolean isDebugEvent() {
        return debugEvent;
    }
}
