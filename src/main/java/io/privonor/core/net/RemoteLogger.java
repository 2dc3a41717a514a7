/*
 * Records log calls as breadcrumbs in a queue capped at the 10 newest entries, filtered by the
 * logLevels string. Most methods only enqueue; log and fatalWithParams also build a SentryEvent
 * from the shared queue and pass it to SentryReporter.reportError. Tags are normalized the same
 * way everywhere: trimmed, lowercased, and with each whitespace character replaced by a dot.
 */
package io.privonor.core.net;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RemoteLogger implements Logger {

    public final String tag;
    public final String logLevels;
    public final ClientContext context;
    /**
     * Shared by all log methods and handed to every SentryEvent; the oldest entry is at the head.
     */
    public final ConcurrentLinkedQueue<Breadcrumb> entries = new ConcurrentLinkedQueue<>();

    public RemoteLogger(ClientContext context, String tag, String logLevels) {
        this.context = context;
        this.tag = tag;
        this.logLevels = logLevels;
    }

    // Keeps only the latest 10 breadcrumbs
    public final void enqueue(Breadcrumb breadcrumb) {
        // At 10 entries the oldest is removed before the add, so the queue never grows past 10.
        while (entries.size() >= 10) {
            entries.poll();
        }

        entries.add(breadcrumb);
    }

    public final boolean isEnabled() {
        return !SentryReporter.isNullOrEmpty(logLevels);
    }

    /**
     * A substring test: the level counts as on when its toString text appears anywhere in
     * logLevels, so the separators in the list do not matter.
     */
    public final boolean isLevelEnabled(LogLevel logLevel) {
        return !SentryReporter.isNullOrEmpty(logLevels) && logLevels.contains(logLevel.toString());
    }

    @Override
    public void logDebug(String tag, String message) {
        if (!isLevelEnabled(LogLevel.DEBUG)) {
            return;
        }

        if (message != null) {
            // Skip messages starting with "JSONObject"
            if (message.startsWith("JSONObject")) {
                return;
            }
        }

        // Normalized tag, e.g. '  Net Client ' becomes 'net.client'; a tab or a double space turns
        // into one dot per whitespace character.
        final Breadcrumb breadcrumb =
                new DebugBreadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));

        breadcrumb.message = message;

        enqueue(breadcrumb);
    }

    @Override
    public void logWarning(String tag, String message) {
        if (!isLevelEnabled(LogLevel.WARN)) {
            return;
        }

        Breadcrumb breadcrumb = new Breadcrumb(
                tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."),
                LogLevel.WARN
        );
        breadcrumb.message = message;

        enqueue(breadcrumb);
    }

    @Override
    public void logTagged(String tag, String message) {
        // Reported as an ERROR event; log checks only isEnabled, not whether ERROR is listed.
        log(tag, message, null, LogLevel.ERROR, null);
    }

    @Override
    public void logError(String tag, String message) {
        // Reported as a FATAL event, again gated only by isEnabled.
        fatalWithParams(tag, message, null);
    }

    @Override
    public void logThrowable(String tag, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.WARN)) {
            return;
        }

        Breadcrumb breadcrumb = new Breadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."), LogLevel.WARN);
        // Only the throwable's toString is kept, not its stack trace.
        breadcrumb.message = throwable.toString();

        enqueue(breadcrumb);
    }

    @Override
    public void logWarningThrowable(String tag, String message, Throwable throwable) {
        // Recorded only when DEBUG is listed, as a DebugBreadcrumb whose message joins the message
        // and the throwable text.
        if (!isLevelEnabled(LogLevel.DEBUG)) {
            return;
        }

        if (message != null) {
            // Skip messages starting with "JSONObject"
            if (message.startsWith("JSONObject")) {
                return;
            }
        }

        final Breadcrumb breadcrumb =
                new DebugBreadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));

        breadcrumb.message = message + " - " + throwable.toString();

        enqueue(breadcrumb);
    }

    @Override
    public void logTaggedThrowable(String tag, String message, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.WARN)) {
            return;
        }

        Breadcrumb breadcrumb = new Breadcrumb(
                tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."),
                LogLevel.WARN
        );
        breadcrumb.message = message + " - " + throwable.toString();

        enqueue(breadcrumb);
    }

    @Override
    public void logErrorThrowable(String tag, String message, Throwable throwable) {
        log(tag, message, throwable, LogLevel.ERROR, null);
    }

    @Override
    public void logInfo(String tag, String message) {
        if (!isLevelEnabled(LogLevel.INFO)) {
            return;
        }

        Breadcrumb breadcrumb =
                new InfoEvent(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));
        breadcrumb.message = message;
        enqueue(breadcrumb);
    }

    @Override
    public void logWithLevel(String tag, String message, Throwable throwable, LogLevel logLevel) {
        log(tag, message, throwable, logLevel, null);
    }

    /**
     * Enqueues an ErrorBreadcrumb whatever logLevel is, then reports an event at logLevel; the
     * breadcrumb message gets the throwable text appended, while the event's Message keeps the raw
     * message.
     */
    public void log(String tag, String message, Throwable throwable, LogLevel logLevel, Map<String, String> extra) {
        if (!isEnabled()) {
            return;
        }

        // A null message is recorded as the text "null".
        final StringBuilder messageBuilder = new StringBuilder(String.valueOf(message));
        if (throwable != null) {
            messageBuilder.append(" - ").append(throwable.toString());
        }

        final Breadcrumb breadcrumb = new ErrorBreadcrumb(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));
        breadcrumb.message = messageBuilder.toString();
        breadcrumb.addData(extra);

        // Enqueued before the event is built so the reported breadcrumbs include this call.
        enqueue(breadcrumb);

        final SentryEvent event = new SentryEvent(context, logLevel, entries,
                new Message(message), throwable);

        // extra lands in both the breadcrumb data and the event tags.
        if (extra != null) {
            event.tags.putAll(extra);
        }

        SentryReporter.reportError(event);
    }

    /**
     * Same flow as log with a FATAL breadcrumb and event and no throwable; the message is stored
     * as given, null included.
     */
    public void fatalWithParams(String tag, String message, Map<String, String> extra) {
        if (!isEnabled()) {
            return;
        }

        final Breadcrumb breadcrumb = new Breadcrumb(tag.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", "."), LogLevel.FATAL);
        breadcrumb.message = message;
        breadcrumb.addData(extra);
        enqueue(breadcrumb);

        final SentryEvent event = new SentryEvent(context, LogLevel.FATAL, entries,
                new Message(message), null);

        if (extra != null) {
            event.tags.putAll(extra);
        }

        SentryReporter.reportError(event);
    }

    @Override
    public void logMessage(String message) {
        if (!isEnabled()) {
            return;
        }

        final Breadcrumb breadcrumb =
                new InfoEvent(tag.trim().toLowerCase(Locale.ROOT).replaceAll("\\s", "."));
        breadcrumb.message = message;

        enqueue(breadcrumb);
    }

    @Override
    public Logger withContext(ParamsBuilder context) {
        // Returns a SentryLogger built around this instance and the given builder.
        return new SentryLogger(this, context);
    }
}
