/*
 * Collects log records and metrics against an Android context and hands them in batches to a
 * LogSender, which reports completion through a Promise.
 */
package io.belriza;

import android.content.Context;

import java.util.Collection;

public interface LogAggregator {
	interface LogSender {
		void sendLogsAndMetrics(final Collection<LogRecord> msgs, final Collection<LogMetric> metrics, final Promise<Void> tp);
	}

	void sendLogsAndMetrics(Context androidContext, LogSender ls);
	void addLogMetric(Context context, LogMetric me);
	void addLogMessage(Context context, LogRecord me);
}
