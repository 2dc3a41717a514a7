/*
 * Passes log calls on to a RemoteLogger and attaches a fixed set of context parameters to
 * everything it logs. Debug, info, warning, plain-message and throwable-as-warning calls build a
 * breadcrumb locally and enqueue it. They do so only when the remote logger enables that level,
 * or, for logMessage, when it is enabled at all. Error, tagged and explicit-level calls instead
 * hand tag, text, throwable and parameters to RemoteLogger.log. withContext derives a new logger
 * that shares the same RemoteLogger.
 */
package io.privonor.core.net;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class SentryLogger implements Logger {
    public final ParamsBuilder params;
    public final RemoteLogger remoteLogger;

    /**
     * The given Logger must actually be a RemoteLogger. A null one throws NullPointerException and
     * any other implementation throws ClassCastException.
     */
    public SentryLogger(Logger remoteLogger, ParamsBuilder params) {
        this.remoteLogger = (RemoteLogger) Objects.requireNonNull(remoteLogger);
        this.params = new ParamsBuilder(params);
    }

    @Override
    public void logDebug(String tag, String debugString) {
        Map<String, String> data = this.params.toMap();
        // Debug text that begins with "JSONObject" is dropped; null text is still logged.
        if (this.remoteLogger.isLevelEnabled(LogLevel.DEBUG) && (debugString == null || !debugString.startsWith("JSONObject"))) {
            // The tag is trimmed, lower-cased with the root locale, and each whitespace character
            // is turned into a dot. So " Net Call " gives "net.call" and "a  b" gives "a..b". A
            // null tag throws NullPointerException.
            Breadcrumb breadcrumb = new DebugBreadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));
            breadcrumb.message = debugString;
            breadcrumb.addData(data);
            this.remoteLogger.enqueue(breadcrumb);
        }
    }

    @Override
    public void logInfo(String tag, String infoString) {
        Map<String, String> data = this.params.toMap();
        if (this.remoteLogger.isLevelEnabled(LogLevel.INFO)) {
            Breadcrumb breadcrumb = new InfoEvent(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));
            breadcrumb.message = infoString;
            breadcrumb.addData(data);
            this.remoteLogger.enqueue(breadcrumb);
        }
    }

    @Override
    public void logWarning(String tag, String warningString) {
        Map<String, String> data = this.params.toMap();
        LogLevel level = LogLevel.WARN;
        if (this.remoteLogger.isLevelEnabled(level)) {
            Breadcrumb breadcrumb = new Breadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."), level);
            breadcrumb.message = warningString;
            breadcrumb.addData(data);
            this.remoteLogger.enqueue(breadcrumb);
        }
    }

    @Override
    public void logError(String tag, String errorString) {
        this.remoteLogger.log(tag, errorString, null, LogLevel.ERROR, this.params.toMap());
    }

    @Override
    public void logMessage(String message) {
        Map<String, String> data = this.params.toMap();
        // Gated on isEnabled rather than on a level. The category comes from the remote logger's
        // own tag, normalised the same way.
        if (this.remoteLogger.isEnabled()) {
            Breadcrumb breadcrumb = new InfoEvent(this.remoteLogger.tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));
            breadcrumb.message = message;
            breadcrumb.addData(data);
            this.remoteLogger.enqueue(breadcrumb);
        }
    }

    @Override
    public void logErrorThrowable(String tag, String errorString, Throwable e) {
        this.remoteLogger.log(tag, errorString, e, LogLevel.ERROR, this.params.toMap());
    }

    @Override
    public void logWarningThrowable(String tag, String warningString, Throwable e) {
        Map<String, String> data = this.params.toMap();
        LogLevel level = LogLevel.WARN;
        if (this.remoteLogger.isLevelEnabled(level)) {
            Breadcrumb breadcrumb = new Breadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."), level);
            // The message joins the text and the throwable, e.g. "retry - java.io.IOException:
            // reset". A null throwable throws NullPointerException here.
            breadcrumb.message = warningString + " - " + e.toString();
            breadcrumb.addData(data);
            this.remoteLogger.enqueue(breadcrumb);
        }
    }

    @Override
    public void logWithLevel(String tag, String message, Throwable throwable, LogLevel logLevel) {
        this.remoteLogger.log(tag, message, throwable, logLevel, this.params.toMap());
    }

    @Override
    public void logThrowable(String tag, Throwable e) {
        Map<String, String> data = this.params.toMap();
        LogLevel level = LogLevel.WARN;
        if (this.remoteLogger.isLevelEnabled(level)) {
            Breadcrumb breadcrumb = new Breadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."), level);
            // Logged at WARN, with the throwable's toString as the whole message.
            breadcrumb.message = e.toString();
            breadcrumb.addData(data);
            this.remoteLogger.enqueue(breadcrumb);
        }
    }

    @Override
    public void logTagged(String tag, String message) {
        // Sent at ERROR level through RemoteLogger.log, the same as logError.
        this.remoteLogger.log(tag, message, null, LogLevel.ERROR, this.params.toMap());
    }

    @Override
    public void logTaggedThrowable(String tag, String debugString, Throwable e) {
        Map<String, String> data = this.params.toMap();
        if (this.remoteLogger.isLevelEnabled(LogLevel.DEBUG) && (debugString == null || !debugString.startsWith("JSONObject"))) {
            Breadcrumb breadcrumb = new DebugBreadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));
            // Unlike logDebug, the text is joined with the throwable, which must not be null.
            breadcrumb.message = debugString + " - " + e.toString();
            breadcrumb.addData(data);
            this.remoteLogger.enqueue(breadcrumb);
        }
    }

    @Override
    public Logger withContext(ParamsBuilder paramsBuilder) {
        // This logger's parameters are added first and paramsBuilder's second, into a fresh
        // builder that the new logger receives.
        ParamsBuilder combined = new ParamsBuilder();
        combined.putAll(this.params);
        combined.putAll(paramsBuilder);
        return new SentryLogger(this.remoteLogger, combined);
    }
}
