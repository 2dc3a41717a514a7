/*
 * Buffers log messages and metrics in two in-memory queues capped at 100 entries each, and
 * persists every new entry through AttributionLogStore before queueing it. The constructor and
 * each successful send refill the queues from the store's first block. flush sends a snapshot of
 * both queues; on failure it puts the entries back at the front. queuedIds is shared by both
 * queues and stops an id from being queued twice.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogQueue implements LogAggregator {
	/**
	 * One set serves both queues, so a metric whose id matches a queued message counts as already
	 * queued.
	 */
	public final Set<Integer> queuedIds = new HashSet<>();
	public final Deque<InAppMessage> messageQueue = new ArrayDeque<>(100);
	public final Deque<MetricItem> metricQueue = new ArrayDeque<>(100);
	public final AttributionLogStore logStore;

	public LogQueue(
		Context context,
		Logger logger
	) {
		logStore = new AttributionLogStore(context, logger);
		logStore.drainFirstBlock(context, this::enqueueMessage, this::enqueueMetric);
	}

	public final void flush(Context context, LogSender sender, int attempt) {
		List<InAppMessage> message;
		List<MetricItem> metric;
		List<LogRecord> messagesToSend;
		List<LogMetric> metricsToSend;
		synchronized (this) {
			if (messageQueue.isEmpty() && metricQueue.isEmpty()) {
				return;
			}
			// Snapshotting and clearing under the lock means entries added during the send go into
			// fresh queues and are not sent twice in this round.
			message = new ArrayList<>(messageQueue);
			messagesToSend = new ArrayList<>(message);
			messageQueue.clear();
			metric = new ArrayList<>(metricQueue);
			metricsToSend = new ArrayList<>(metric);
			metricQueue.clear();
			queuedIds.clear();
		}
		sender.sendLogsAndMetrics(messagesToSend, metricsToSend, new Promise<Void>() {
			@Override
			public void resolve(@Nullable Void value) {
				// Store removal runs outside the queue lock; the refill runs under it because the
				// enqueue methods do not lock by themselves.
				logStore.removeEntries(context, messagesToSend, metricsToSend);
				synchronized (LogQueue.this) {
					logStore.drainFirstBlock(context, LogQueue.this::enqueueMessage, LogQueue.this::enqueueMetric);
				}
				// keep flushing while entries remain, up to 10 rounds
				if (attempt < 10) {
					flush(context, sender, attempt + 1);
				}
			}

			@Override
			public void reject(Throwable error) {
				synchronized (LogQueue.this) {
					// Walking backwards with addFirst puts the snapshot back in its original order
					// ahead of newer entries: a snapshot [a, b, c] over a queue holding [d] yields
					// [a, b, c, d]. The refill stops at 100 entries and skips ids queued in the
					// meantime.
					for (int i = message.size() - 1; i >= 0 && messageQueue.size() < 100; i--) {
						if (isNotQueued(message.get(i))) {
							messageQueue.addFirst(message.get(i));
							queuedIds.add(message.get(i).getId());
						}
					}
					for (int i = metric.size() - 1; i >= 0 && metricQueue.size() < 100; i--) {
						if (isNotQueued(metric.get(i))) {
							metricQueue.addFirst(metric.get(i));
							queuedIds.add(metric.get(i).getId());
						}
					}
				}
			}
		});
	}

	public final void enqueueMessage(InAppMessage message) {
		if (!isNotQueued(message)) {
			return;
		}
		messageQueue.addLast(message);
		queuedIds.add(message.getId());
	}

	public final void enqueueMetric(MetricItem metric) {
		if (!isNotQueued(metric)) {
			return;
		}
		metricQueue.addLast(metric);
		queuedIds.add(metric.getId());
	}

	public final boolean isNotQueued(ExpirableBlockItem entry) {
		return !queuedIds.contains(entry.getId());
	}

	@Override
	public synchronized void addLogMessage(Context context, LogRecord message) {
		InAppMessage m;
		synchronized (logStore) {
			m = logStore.store(context, message, new DateFormatter(), InAppMessage::new);
		}
		enqueueMessage(m);
		// Trimming drops the oldest entries and their ids only from memory; nothing here removes
		// them from logStore.
		while (messageQueue.size() > 100) {
			InAppMessage message1 = messageQueue.removeFirst();
			queuedIds.remove(message1.getId());
		}
	}

	@Override
	public synchronized void addLogMetric(Context context, LogMetric metric) {
		MetricItem m;
		synchronized (logStore) {
			m = logStore.store(context, metric, new DateFormatter(), MetricItem::new);
		}
		enqueueMetric(m);
		while (metricQueue.size() > 100) {
			MetricItem metric1 = metricQueue.removeFirst();
			queuedIds.remove(metric1.getId());
		}
	}

	@Override
	public void sendLogsAndMetrics(Context context, LogSender sender) {
		flush(context, sender, 0);
	}
}
