/*
 * Every Logger call goes to the fallback first, unconditionally, and is then offered to keep or
 * the metric path, which apply sampling and queue what survives in LogQueue; errors while queuing
 * are logged to the fallback. Uploading is separate: sendToServer passes this as the
 * LogAggregator.LogSender, whose sendLogsAndMetrics builds the report on the executor.
 * advertiserId, userId, installId and rules are volatile because setters such as setUser and
 * setLogAndMetricRules may run on other threads than the ones that sample messages or build
 * reports.
 */
package io.belriza;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * The SDK's own logger: each message and metric goes to the app's logger (the fallback) and, unless the server's
 * sampling rules (a message level's rate, then the rule lists) drop it, into the log store (LogQueue), from which
 * sendToServer publishes them with the advertiser id and the attributed user they belong to.
 */
public class EventStorage implements Logger, LogAggregator.LogSender {
    public final Logger fallback;
    public volatile String advertiserId;
    public final Context context;
    public final EventSender sender;
    public final Executor executor;
    public final LogAggregator logs;
    public volatile UUID userId;
    public volatile UUID installId;
    /**
     * Starts as a default SamplingConfig until setLogAndMetricRules supplies the server's rules.
     */
    public volatile SamplingConfig rules = new SamplingConfig();

    public EventStorage(Context context, Logger fallback, EventSender sender, Executor executor) {
        this.fallback = fallback;
        this.context = context;
        this.sender = sender;
        this.executor = executor;
        this.logs = new LogQueue(context, fallback);
    }

    public Logger getFallback() {
        return fallback;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    /** Publishes the kept messages and metrics; called by PeriodicLogsPublisher. */
    public void sendToServer() {
        logs.sendLogsAndMetrics(context, this);
    }

    @Override
    public void sendLogsAndMetrics(Collection<LogRecord> messages, Collection<LogMetric> metrics, Promise<Void> promise) {
        try {
            // An executor rejection throws here and becomes a rejected promise; any throwable
            // while building or sending inside the task rejects it too.
            executor.execute(() -> {
                try {
                    ReportPayload report = new ReportPayload(messages, metrics,
                            new NamedVersionJson(DeviceProbe.INSTANCE.getAppVersion(context)), new SdkVersion(PackedVersion.CURRENT));
                    sender.sendLogs(context, report, advertiserId, userId == null ? null : userId.toString(),
                            installId == null ? null : installId.toString(), promise);
                } catch (Throwable t) {
                    promise.reject(t);
                }
            });
        } catch (RuntimeException e) {
            promise.reject(e);
        }
    }

    private void keep(LogLevel level, String message, Throwable throwable, LoggerFields fields) {
        // A level's rate is the percentage of processes that keep its messages.
        if (EventLimiter.randomThreshold >= rules.logRules.rates.get(level)) {
            return;
        }
        try {
            // The fields become the JSON payload; a throwable adds its stack trace under
            // "exception".
            JSONObject json = new JSONObject(fields == null ? Collections.emptyMap() : fields.getFields());
            if (throwable != null) {
                json.put("exception", Log.getStackTraceString(throwable));
            }
            // Each record that applyRules returns for the one-element list is queued, so the rule
            // list can drop the message here.
            for (LogRecord record : EventLimiter.applyRules(Collections.singletonList(new LogRecord(level, message, json, new Date())),
                    rules.logRules, fallback)) {
                logs.addLogMessage(context, record);
            }
        } catch (Throwable t) {
            fallback.error("Failed to keep a log message", t);
        }
    }

    @Override
    public void debug(String message) {
        // The fallback always sees the message, even when sampling keeps it out of the queue.
        fallback.debug(message);
        keep(LogLevel.DEBUG, message, null, null);
    }

    @Override
    public void debug(String message, LoggerFields fields) {
        fallback.debug(message, fields);
        keep(LogLevel.DEBUG, message, null, fields);
    }

    @Override
    public void info(String message) {
        fallback.info(message);
        keep(LogLevel.INFO, message, null, null);
    }

    @Override
    public void info(String message, LoggerFields fields) {
        fallback.info(message, fields);
        keep(LogLevel.INFO, message, null, fields);
    }

    @Override
    public void warn(String message) {
        fallback.warn(message);
        keep(LogLevel.WARN, message, null, null);
    }

    @Override
    public void warn(String message, LoggerFields fields) {
        fallback.warn(message, fields);
        keep(LogLevel.WARN, message, null, fields);
    }

    @Override
    public void error(String message) {
        fallback.error(message);
        keep(LogLevel.ERROR, message, null, null);
    }

    @Override
    public void error(String message, LoggerFields fields) {
        fallback.error(message, fields);
        keep(LogLevel.ERROR, message, null, fields);
    }

    @Override
    public void error(String message, Throwable throwable) {
        // Adds the advertiser id as a field; before one is set, String.valueOf makes it the text
        // "null".
        error(message, throwable, new DefaultLoggerFieldsBuilder().with("advertiserId", String.valueOf(advertiserId)));
    }

    @Override
    public void error(String message, Throwable throwable, LoggerFields fields) {
        fallback.error(message, throwable, fields);
        keep(LogLevel.ERROR, message, throwable, fields);
    }

    @Override
    public void publishMetric(Metric metric, double value, LoggerFields fields) {
        fallback.publishMetric(metric, value, fields);
        try {
            // Caller fields override the metric's default dimensions on equal keys: default {k=a}
            // plus fields {k=b} gives k=b.
            Map<String, String> dimensions = new HashMap<>(metric.getDefaultDimensions());
            if (fields != null) {
                dimensions.putAll(fields.getFields());
            }
            // Metrics skip the level-rate check that messages face and go straight to the metric
            // rules.
            LogMetric sample = new LogMetric(metric.getMetric(), new JSONObject(dimensions), value, metric.getUnit().getUnit(), new Date());
            for (LogMetric kept : EventLimiter.applyRules(Collections.singletonList(sample), rules.metricRules, fallback)) {
                logs.addLogMetric(context, kept);
            }
        } catch (Throwable t) {
            fallback.error("Failed to keep a metric", t);
        }
    }

    @Override
    public void setUser(UUID userId, UUID installId) {
        // Stored for the next report and passed on, so the fallback's lines carry the same ids.
        this.userId = userId;
        this.installId = installId;
        fallback.setUser(userId, installId);
    }

    @Override
    public void setLogAndMetricRules(SamplingConfig config) {
        // Replaced in one volatile write; the next message or metric is sampled with the new
        // rules.
        rules = config;
        fallback.setLogAndMetricRules(config);
    }
}
