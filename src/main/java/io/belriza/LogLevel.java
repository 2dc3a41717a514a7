package io.belriza;

import android.util.Log;

/** Log levels: value is the android.util.Log priority, key names the level in the sampling rules' JSON. */
public enum LogLevel {
    DEBUG(Log.DEBUG, "debug"),
    INFO(Log.INFO, "info"),
    WARN(Log.WARN, "warn"),
    ERROR(Log.ERROR, "error");

    public final int value;
    public final String key;

    LogLevel(int value, String key) {
        this.value = value;
        this.key = key;
    }
}
