/*
 * Bundles log records, metrics, and app and SDK versions into one JSON report, stamped with the
 * moment the payload object was built.
 */
package io.belriza;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportPayload implements JsonSerializable {
    public final Iterable<LogRecord> messages;
    public final Iterable<LogMetric> metrics;
    public final NamedVersionJson appVersion;
    public final SdkVersion sdkVersion;
    public final Date createdAt;

    public ReportPayload(
            Iterable<LogRecord> messages,
            Iterable<LogMetric> metrics,
            NamedVersionJson appVersion,
            SdkVersion sdkVersion) {
        this.messages = messages;
        this.metrics = metrics;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        // Captured at construction, not at serialization, so a payload serialized later still
        // reports, as clientDate, when it was built.
        createdAt = new Date();
    }

    @Override
    public JSONObject toJSON(DateFormatter dateFormatter) throws JSONException {
        // The iterables are walked at serialization, so whatever they hold then is sent. A
        // JSONException from any element aborts the whole report.
        JSONArray messagesArray = new JSONArray();
        for (LogRecord msg : messages) {
            messagesArray.put(msg.toJSON(dateFormatter));
        }

        JSONArray metricsArray = new JSONArray();
        for (LogMetric metric : metrics) {
            metricsArray.put(metric.toJSON(dateFormatter));
        }

        JSONObject result = new JSONObject();
        result.put("messages", messagesArray);
        result.put("metrics", metricsArray);
        result.put("appVersion", appVersion.toJSON(dateFormatter));
        result.put("sdkVersion", sdkVersion.toJSON(dateFormatter));
        result.put("clientDate", dateFormatter.format(createdAt));
        return result;
    }
}
