package com.talvato.android.quinoa.lib.placedetermination.visitevent;

/**
 * The table of stored visit events.
 */
public final class VisitEventsTable {
    public static final String TABLE_NAME = "visit_events";

    public static final String[] COLUMNS = {
            "_id", "event_id", "event_type", "event_time", "seconds_from_gmt", "latitude", "longitude", "accuracy",
            "type", "arrival_time", "departure_time", "correlation_id", "detect_type", "label", "user_note"
    };

    static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMNS[1] + " TEXT, " + COLUMNS[2] + " INTEGER, " + COLUMNS[3] + " INTEGER, " + COLUMNS[4] + " INTEGER, "
            + COLUMNS[5] + " REAL, " + COLUMNS[6] + " REAL, " + COLUMNS[7] + " TEXT, " + COLUMNS[8] + " TEXT, "
            + COLUMNS[9] + " TEXT, " + COLUMNS[10] + " TEXT, " + COLUMNS[11] + " TEXT, " + COLUMNS[12] + " TEXT, "
            + COLUMNS[13] + " TEXT, " + COLUMNS[14] + " TEXT)";

    private VisitEventsTable() {
    }
}
