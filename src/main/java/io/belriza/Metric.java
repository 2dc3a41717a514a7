/*
 * Describes a named metric with a unit and a fixed map of default dimensions, which also serve as
 * its logger fields; the shorter constructors default the unit to COUNT and the dimensions to
 * empty.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Metric implements LoggerFields {

	private final Map<String, String> defaultDimensions;
	private final String metric;
	private final MetricUnit unit;

	public Metric(@NonNull String metric) {
		this(metric, Collections.emptyMap(), MetricUnit.COUNT);
	}

	public Metric(@NonNull String metric, @NonNull MetricUnit unit) {
		this(metric, Collections.emptyMap(), unit);
	}

	public Metric(@NonNull String metric, @NonNull Map<String, String> defaultMetricDimensions) {
		this(metric, defaultMetricDimensions, MetricUnit.COUNT);
	}

	public Metric(@NonNull String metric, @NonNull Map<String, String> defaultMetricDimensions, @NonNull MetricUnit unit) {
		this.metric = metric;
		// A non-empty map is copied and wrapped unmodifiable, so later edits to the caller's map
		// never reach this metric; an empty one becomes the shared empty map.
		this.defaultDimensions = defaultMetricDimensions.isEmpty() ? Collections.emptyMap() :
				Collections.unmodifiableMap(new HashMap<>(defaultMetricDimensions));
		this.unit = unit;
	}

	@NonNull
	public Map<String, String> getDefaultDimensions() {
		return this.defaultDimensions;
	}

	@Override
	@NonNull
	public Map<String, String> getFields() {
		// Returns the same map instance as getDefaultDimensions.
		return getDefaultDimensions();
	}

	@NonNull
	public String getMetric() {
		return metric;
	}

	@NonNull
	public MetricUnit getUnit() {
		return unit;
	}


}
