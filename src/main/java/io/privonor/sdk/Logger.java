package io.privonor.sdk;

import android.util.Log;

/**
 * The SDK's log to logcat.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) {
        Log.d("Privonor", message);
    }
}
