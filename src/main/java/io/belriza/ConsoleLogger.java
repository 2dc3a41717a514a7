/*
 * Formats each log call into one line and writes it to the Android log at the level's priority.
 * Every level and overload goes through log. publishMetric is written as a DEBUG line, and setUser
 * stores the ids that are appended to later lines.
 */
package io.belriza;

import android.util.Log;

import java.util.UUID;

/** Writes to the Android log under the tag "BelriZa". It prints every level, so it keeps no sampling rules. */
public class ConsoleLogger implements Logger {
    public static final String TAG = "BelriZa";

    private UUID userId;
    private UUID installId;

    public void log(LogLevel level, String message, Throwable throwable, LoggerFields fields) {
        // String.valueOf makes a null message print as "null" instead of throwing.
        StringBuilder b = new StringBuilder(String.valueOf(message));
        // Fields are appended only when there is at least one.
        if (fields != null && !fields.getFields().isEmpty()) {
            b.append(' ').append(fields.getFields());
        }
        // The user tag appears once setUser gave a userId; installId is printed as is, even if
        // null. Example: "Saved {k=v} [user U, install I]".
        if (userId != null) {
            b.append(" [user ").append(userId).append(", install ").append(installId).append(']');
        }
        if (throwable != null) {
            // The stack trace goes on its own line after the message.
            b.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(level.priority, TAG, b.toString());
    }

    @Override
    public void debug(String message) {
        log(LogLevel.DEBUG, message, null, null);
    }

    @Override
    public void debug(String message, LoggerFields fields) {
        log(LogLevel.DEBUG, message, null, fields);
    }

    @Override
    public void info(String message) {
        log(LogLevel.INFO, message, null, null);
    }

    @Override
    public void info(String message, LoggerFields fields) {
        log(LogLevel.INFO, message, null, fields);
    }

    @Override
    public void warn(String message) {
        log(LogLevel.WARN, message, null, null);
    }

    @Override
    public void warn(String message, LoggerFields fields) {
        log(LogLevel.WARN, message, null, fields);
    }

    @Override
    public void error(String message) {
        log(LogLevel.ERROR, message, null, null);
    }

    @Override
    public void error(String message, LoggerFields fields) {
        log(LogLevel.ERROR, message, null, fields);
    }

    @Override
    public void error(String message, Throwable throwable) {
        log(LogLevel.ERROR, message, throwable, null);
    }

    @Override
    public void error(String message, Throwable throwable, LoggerFields fields) {
        log(LogLevel.ERROR, message, throwable, fields);
    }

    @Override
    public void publishMetric(Metric metric, double value, LoggerFields fields) {
        // Example: a metric IpClaimDuration with value 120.0 prints "Metric IpClaimDuration =
        // 120.0 " followed by the unit's string form.
        log(LogLevel.DEBUG, "Metric " + metric.getMetric() + " = " + value + " " + metric.getUnit(), null, fields);
    }

    @Override
    public void setUser(UUID userId, UUID installId) {
        this.userId = userId;
        this.installId = installId;
    }

    @Override
    public void setLogAndMetricRules(SamplingConfig config) {
    }
}
