/*
 * Logging contract: messages with an optional tag, throwable or explicit LogLevel, plus warning,
 * error, debug and info shortcuts. withContext takes the key-value pairs of a ParamsBuilder and
 * returns a Logger for that context.
 */
package io.privonor.core.net;

public interface Logger {

    void logTagged(String tag, String msg);
    void logWithLevel(String tag, String msg, Throwable t, LogLevel logLevel);

    void logTaggedThrowable(String tag, String msg, Throwable t);

    void logMessage(String msg);

    void logThrowable(String msg, Throwable t);

    void logWarning(String tag, String msg);

    void logWarningThrowable(String tag, String msg, Throwable t);

    void logError(String tag, String msg);

    void logErrorThrowable(String tag, String msg, Throwable t);

    void logDebug(String tag, String msg);

    void logInfo(String tag, String msg);

    Logger withContext(ParamsBuilder contextParams);

}
