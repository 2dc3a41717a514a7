/*
 * Receives activity-recognition updates as broadcasts and turns each one into an ActivityEventData
 * for every registered callback. start registers this receiver for the configured action and asks
 * the client handler to deliver updates through a broadcast PendingIntent built for that action.
 * stop undoes both steps in reverse order. The isStarted flag makes repeated start or stop calls
 * do nothing.
 */
package com.talvato.android.quinoa.lib.components.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.EventComponentStatuses;
import com.talvato.android.quinoa.lib.components.IControlComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.IRecordEventData;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.playservices.activity.IActivityClientHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityEventProducer extends BroadcastReceiver implements IControlComponentSourceEventProducers {
	private static final Tracer TRACER = new Tracer(ActivityEventProducer.class.getSimpleName());

	/**
	 * This is the action ActivityEventBuilder passes in; the producer listens for whatever action
	 * it is given.
	 */
	static final String ACTION_SENSOR_PULLING = "com.talvato.android.quinoa.lib.action.SENSOR_PULLING_ACTIVITY_UPDATES";

	private final List<IRecordEventData> callbacks = new ArrayList<>();
	/**
	 * Stored at construction and used by start, stop and buildPendingIntent in place of the
	 * context passed to those methods.
	 */
	private QuinoaContext quinoaContext;
	private AppContext appContext;
	private IActivityClientHandler activityClientHandler;
	private long detectionIntervalMs;
	private String receiveUpdatesIntentAction;
	private boolean isStarted = false;

	public ActivityEventProducer(QuinoaContext quinoaContext, AppContext appContext, IActivityClientHandler activityClientHandler, long detectionIntervalMs, String receiveUpdatesIntentAction) {
		this.quinoaContext = quinoaContext;
		this.appContext = appContext;
		this.activityClientHandler = activityClientHandler;
		this.detectionIntervalMs = detectionIntervalMs;
		this.receiveUpdatesIntentAction = receiveUpdatesIntentAction;
	}

	@Override
	public void addCallback(IRecordEventData rb) {
		callbacks.add(rb);
	}

	@Override
	public void removeCallback(IRecordEventData rb) {
		callbacks.remove(rb);
	}

	@Override
	public void start(QuinoaContext quinoaContext) {
		if (isStarted) {
			return;
		}
		isStarted = true;
		TRACER.trace("Start");
		// The receiver is registered before monitoring starts, so an update delivered right after
		// startMonitoringActivity already has a listener.
		this.quinoaContext.registerReceiver(this, new IntentFilter(receiveUpdatesIntentAction));
		activityClientHandler.startMonitoringActivity(this.quinoaContext, detectionIntervalMs, buildPendingIntent());
	}

	@Override
	public void stop(QuinoaContext quinoaContext) {
		if (!isStarted) {
			return;
		}
		isStarted = false;
		TRACER.trace("Stop");
		// Monitoring stops before the receiver is unregistered. The PendingIntent is rebuilt the
		// same way as in start, so the handler is given one for the same action.
		activityClientHandler.stopMonitoringActivity(this.quinoaContext, buildPendingIntent());
		this.quinoaContext.unregisterReceiver(this);
	}

	@Override
	public EventComponentStatuses getStatus() {
		return isStarted ? EventComponentStatuses.STARTED : EventComponentStatuses.STOPPED;
	}

	@Override
	public SensorComponentTypes getType() {
		return SensorComponentTypes.ACTIVITY;
	}

	@Override
	public AppContext getAppContext() {
		return appContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts on the action that carry no recognition result are ignored.
		if (!ActivityRecognitionResult.hasResult(intent)) {
			return;
		}

		ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
		TRACER.trace("Received update [" + intent.getAction() + "]: " + result);
		onActivityUpdated(result);
	}

	private void onActivityUpdated(ActivityRecognitionResult result) {
		try {
			// The upload time is now and the event time comes from the result itself. One event
			// object is shared by all callbacks.
			ActivityEventData newEvent = new ActivityEventData(new Date(), result);
			// The single try wraps the whole loop, so an exception from one callback is traced and
			// skips the callbacks after it for this update.
			for (IRecordEventData callback : callbacks) {
				callback.onEventOccured(this, newEvent);
			}
		} catch (Exception e) {
			TRACER.traceError(e);
		}
	}

	private PendingIntent buildPendingIntent() {
		Intent intent = quinoaContext.createIntent(receiveUpdatesIntentAction);
		return quinoaContext.createBroadcastPendingIntent(intent);
	}

	@Override
	public String toString() {
		return "ActivityEventProducer{" +
				"callbacks=" + callbacks +
				", quinoaContext=" + quinoaContext +
				", appContext=" + appContext +
				", activityClientHandler=" + activityClientHandler +
				", detectionIntervalMs=" + detectionIntervalMs +
				", receiveUpdatesIntentAction='" + receiveUpdatesIntentAction + '\'' +
				", isStarted=" + isStarted +
				"} " + super.toString();
	}

	/**
	 * Exposed so tests can check the values the builder passed in.
	 */
	@VisibleForTesting
	long getDetectionIntervalMs() {
		return detectionIntervalMs;
	}

	@VisibleForTesting
	String getReceiveUpdatesIntentAction() {
		return receiveUpdatesIntentAction;
	}

	@Override
	public String getName() {
		return "Activity";
	}
}
