/*
 * Listens to the barometer and forwards a reading only when a TimeIntervalHelper reports that its
 * interval has passed, sending a BarometerSensorEventData to every registered callback. start
 * registers this listener through the context's SensorHelper with a handler on a dedicated thread.
 * stop unregisters the listener and quits that thread. The isStarted flag makes repeated start or
 * stop calls do nothing.
 */
package com.talvato.android.quinoa.lib.components.barometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.EventComponentStatuses;
import com.talvato.android.quinoa.lib.components.IControlComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.IRecordEventData;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarometerSensorEventProducer implements IControlComponentSourceEventProducers, SensorEventListener {
	/**
	 * Copy-on-write so callbacks can be added or removed while the sensor thread iterates over the
	 * list.
	 */
	private final List<IRecordEventData> eventCallbacks = new CopyOnWriteArrayList<>();
	private final AppContext appContext;
	/**
	 * Passed unchanged to registerListener together with the handler.
	 */
	private final int rateUs; //when to actually poll
	private boolean isStarted = false;
	private Handler handler;
	private SensorTimestampConverter timestampConverter;
	private TimeIntervalHelper timeIntervalHelper;

	public BarometerSensorEventProducer(AppContext appContext,
										int rateUs,
										SensorTimestampConverter timestampConverter,
										TimeIntervalHelper timeIntervalHelper) {
		this.appContext = appContext;
		this.rateUs = rateUs;
		this.timestampConverter = timestampConverter;
		this.timeIntervalHelper = timeIntervalHelper;
	}

	@Override
	public void addCallback(IRecordEventData rb) {
		eventCallbacks.add(rb);
	}

	@Override
	public void removeCallback(IRecordEventData rb) {
		eventCallbacks.remove(rb);
	}

	@Override
	public void start(QuinoaContext quinoaContext) {
		if(isStarted) {
			return;
		}

		isStarted = true;
		SensorHelper sensorHelper = quinoaContext.getSensorHelper();
		// The handler comes from getHandler, which starts a new background thread on first use
		// after each stop.
		sensorHelper.registerListener(this, sensorHelper.getBarometer(),
				rateUs, getHandler());
	}


	@Override
	public void stop(QuinoaContext quinoaContext) {
		if(!isStarted) {
			return;
		}

		isStarted = false;
		SensorHelper sensorHelper = quinoaContext.getSensorHelper();
		// Unregistered before the handler thread is quit, so the registration never outlives the
		// thread it was given.
		sensorHelper.unregisterListener(this, sensorHelper.getBarometer());
		stopHandler();
	}

	@Override
	public EventComponentStatuses getStatus() {
		return isStarted ? EventComponentStatuses.STARTED : EventComponentStatuses.STOPPED;
	}

	@Override
	public SensorComponentTypes getType() {
		return SensorComponentTypes.BAROMETER;
	}

	@Override
	public AppContext getAppContext() {
		return appContext;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The interval check runs once per reading, before the loop; a rejected reading reaches no
		// callback.
		if (!timeIntervalHelper.hasPassed()) {
			return;
		}

		for (IRecordEventData rb : eventCallbacks) {
			// Built inside the loop, so each callback gets its own wrapper and event object, each
			// with its own upload time.
			SensorEventWrapper sensorEventWrapper =
					SensorEventWrapper.createSensorEventWrapper(event, timestampConverter);

			rb.onEventOccured(this,
					new BarometerSensorEventData(sensorEventWrapper, new Date()));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//no-op
	}

	/**
	 * Lazily creates a HandlerThread named "Barometer" and a Handler on its looper; later calls
	 * reuse it until stopHandler clears it.
	 */
	private Handler getHandler() {
		if (handler == null) {
			HandlerThread handlerThread = new HandlerThread("Barometer");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}

		return handler;
	}

	private void stopHandler() {
    	if (handler != null) {
    		handler.getLooper().quit();
    		// a quit looper cannot be reused, so a restart needs a fresh thread
    		handler = null;
		}
    }

	@Override
	public String toString() {
		return "BarometerSensorEventProducer{" +
				"eventCallbacks=" + eventCallbacks +
				", appContext=" + appContext +
				", rateUs=" + rateUs +
				", isStarted=" + isStarted +
				", handler=" + handler +
				", timestampConverter=" + timestampConverter +
				", timeIntervalHelper=" + timeIntervalHelper +
				'}';
	}

	/**
	 * Exposed so tests can check the rate and the interval helper the producer was built with.
	 */
	@VisibleForTesting
	int getSensorInterval() {
		return rateUs;
	}

	@VisibleForTesting
	TimeIntervalHelper getTimeIntervalHelper() {
		return timeIntervalHelper;
	}

	@Override
	public String getName() {
		return "Barometer";
	}
}
