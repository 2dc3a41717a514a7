package io.belriza;

import android.util.Log;

/**
 * Log levels: priority is the android.util.Log priority; value names the level in a stored log record (read back by
 * name) and, as key, in the sampling rules' JSON.
 */
public enum LogLevel {
    DEBUG(Log.DEBUG, "debug"),
    INFO(Log.INFO, "info"),
    WARN(Log.WARN, "warn"),
    ERROR(Log.ERROR, "error");

    public final int priority;
    public final String value;
    public final String key;

    LogLevel(int priority, String value) {
        this.priority = priority;
        this.value = value;
        this.key = value;
    }
}
