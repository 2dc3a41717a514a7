/*
 * Sends accelerometer readings to registered callbacks. start registers this object as a listener
 * on the accelerometer at the configured rate, with events delivered on a HandlerThread of its
 * own. stop unregisters it and quits that thread. The isStarted flag turns a repeated start or
 * stop into a no-op, so start and stop must alternate to have any effect. Each incoming event is
 * wrapped and turned into an AccelerometerHighFrequencySensorEventData for each callback in turn.
 * Callbacks are kept in a copy-on-write list, so they can be added or removed while delivery runs
 * on the handler thread without disturbing the loop.
 */
package com.talvato.android.quinoa.lib.components.accelerometer;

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

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Produces accelerometer sensor event items and passes data to callbacks
 */
public class AccelerometerHighFrequencySensorEventProducer
        implements IControlComponentSourceEventProducers, SensorEventListener {

    /**
     * Iteration works on a snapshot of the list, so a callback removed during delivery can still
     * receive the event currently being sent.
     */
    private final List<IRecordEventData> eventCallbacks;
    private final AppContext appContext;
    private SensorTimestampConverter timestampConverter;
    private final int rateUs;
    private Handler handler;
    private boolean isStarted;

    public AccelerometerHighFrequencySensorEventProducer(AppContext appContext, int rateUs,
                                                         SensorTimestampConverter timestampConverter) {
        this.eventCallbacks = new CopyOnWriteArrayList<>();
        this.appContext = appContext;
        this.rateUs = rateUs;
        this.timestampConverter = timestampConverter;
    }

    @Override
    public void addCallback(IRecordEventData onEventOccurred) {
        eventCallbacks.add(onEventOccurred);
    }

    @Override
    public void removeCallback(IRecordEventData onEventOccurred) {
        eventCallbacks.remove(onEventOccurred);
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        // Without this guard a second start would register the listener again and could create a
        // second handler thread.
        if (isStarted) {
            return;
        }
        isStarted = true;
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // getHandler creates the handler thread on first use, and sensor callbacks then run on
        // that thread.
        sensorHelper.registerListener(this, sensorHelper.getAccelerometer(), rateUs, getHandler());
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!isStarted) {
            return;
        }
        isStarted = false;
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // The listener is removed before the handler's looper is quit.
        sensorHelper.unregisterListener(this, sensorHelper.getAccelerometer());
        stopHandler();
    }

    @Override
    public EventComponentStatuses getStatus() {
        return isStarted ? EventComponentStatuses.STARTED : EventComponentStatuses.STOPPED;
    }

    @Override
    public SensorComponentTypes getType() {
        return SensorComponentTypes.ACCELEROMETER;
    }

    @Override
    public AppContext getAppContext() {
        return this.appContext;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        for (IRecordEventData callback : eventCallbacks) {
            // A new wrapper is built for every callback, so each callback gets its own copy of the
            // values. The wrapper's time comes from the converter and the sensor timestamp.
            SensorEventWrapper sensorEventWrapper = SensorEventWrapper.createSensorEventWrapper(sensorEvent, timestampConverter);
            callback.onEventOccurred(this,
                    new AccelerometerHighFrequencySensorEventData(sensorEventWrapper, System.currentTimeMillis()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // no-op
    }

    private Handler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("Accelerometer");
            handlerThread.start();
            // The Handler is bound to the new thread's looper, so anything posted to it runs on
            // that thread.
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private void stopHandler() {
        if (handler != null) {
            // Looper.quit stops the thread's loop and drops any messages still waiting in its
            // queue.
            handler.getLooper().quit();
            // a quit looper can't be reused, so a new one is made on the next start
            handler = null;
        }
    }

    @Override
    public String toString() {
        return "AccelerometerHighFrequencySensorEventProducer{" +
                "eventCallbacks=" + eventCallbacks +
                ", appContext=" + appContext +
                ", handler=" + handler +
                ", timestampConverter=" + timestampConverter +
                ", rateUs=" + rateUs +
                ", isStarted=" + isStarted +
                '}';
    }

    @VisibleForTesting
    int getSensorInterval() {
        return rateUs;
    }

    @Override
    public String getName() {
        return "Accelerometer";
    }
}
