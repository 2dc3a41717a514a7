/*
 * A log metric stored as an expirable block item under the key "metric_<id>" in block id/100, so
 * metric 305 lives in block 3 under "metric_305".
 */
package io.belriza;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricItem extends LogMetric implements ExpirableBlockItem {

    public final int metricId;
    public MetricItem(int metricId, LogMetric other) {
        super(other);
        this.metricId = metricId;
    }

    public MetricItem(int metricId, String data, DateFormatter dateFormatter) throws ParseException, JSONException {
        // Rebuilds the metric from its stored JSON text; the declared JSONException or
        // ParseException reach the caller.
        super(new JSONObject(data), dateFormatter);
        this.metricId = metricId;
    }

    @Override
    public int getId() {
        return metricId;
    }

    @Override
    public String getKey() {
        return "metric_"+metricId;
    }

    @Override
    public boolean isExpired(Date currentTime) {
        // Like a message, expired once its own timestamp has passed.
        return timestamp.before(currentTime);
    }
}
