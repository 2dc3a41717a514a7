/*
 * Finds the device's sensors through the Android SensorManager taken from the QuinoaContext, and
 * adds or removes listeners for them. The manager is looked up again on every call rather than
 * kept in a field. Each named getter just passes a Sensor.TYPE constant to getSensor, which wraps
 * the manager's default sensor for that type in a SensorWrapper. The listener and trigger methods
 * take the raw Sensor back out of the wrapper and pass it to the manager.
 */
package com.talvato.android.quinoa.lib.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Helper giving access to the device sensors through the sensor manager
 */
public class SensorHelper {

    private final QuinoaContext quinoaContext;

    public SensorHelper(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    public SensorManager getSensorManager() {
        // getSystemService returns Object, so the result is cast to SensorManager.
        return (SensorManager) this.quinoaContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public SensorWrapper getSensor(int type) {
        // getDefaultSensor returns null when the device has no sensor of that type. The null is
        // wrapped as it is, not rejected, so the wrapper can hold no sensor.
        return new SensorWrapper(getSensorManager().getDefaultSensor(type));
    }

    public SensorWrapper getBarometer() {
        return getSensor(Sensor.TYPE_PRESSURE);
    }

    public SensorWrapper getAccelerometer() {
        return getSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public SensorWrapper getLight() {
        return getSensor(Sensor.TYPE_LIGHT);
    }

    public SensorWrapper getGyroscope() {
        return getSensor(Sensor.TYPE_GYROSCOPE);
    }

    public SensorWrapper getProximity() {
        return getSensor(Sensor.TYPE_PROXIMITY);
    }

    public SensorWrapper getOrientation() {
        return getSensor(Sensor.TYPE_ORIENTATION);
    }

    public SensorWrapper getGeomagneticField() {
        return getSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public SensorWrapper getLinearAcceleration() {
        return getSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public SensorWrapper getGravity() {
        return getSensor(Sensor.TYPE_GRAVITY);
    }

    public SensorWrapper getRelativeHumidity() {
        return getSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
    }

    public SensorWrapper getTemperature() {
        return getSensor(Sensor.TYPE_TEMPERATURE);
    }

    public SensorWrapper getAmbientTemperature() {
        return getSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
    }

    public SensorWrapper getRotationVector() {
        return getSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public SensorWrapper getStepCounter() {
        return getSensor(Sensor.TYPE_STEP_COUNTER);
    }

    public SensorWrapper getSignificantMotion() {
        // Significant motion is a one-shot trigger sensor in Android, meant for
        // requestTriggerSensor rather than registerListener.
        return getSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
    }

    public void registerListener(SensorEventListener listener, SensorWrapper sensorWrapper, int rateUs, Handler handler) {
        // rateUs is the sampling period in microseconds. The handler chooses the thread that
        // onSensorChanged and onAccuracyChanged run on.
        getSensorManager().registerListener(listener, sensorWrapper.getSensor(), rateUs, handler);
    }

    public void unregisterListener(SensorEventListener listener, SensorWrapper sensorWrapper) {
        // Removes the listener only for this one sensor. Any other sensors it is registered for
        // keep delivering.
        getSensorManager().unregisterListener(listener, sensorWrapper.getSensor());
    }

    /**
     * Only callable on JELLY_BEAN_MR2 or newer. A trigger listener fires once and is then
     * disabled, so it must be requested again to get another event.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void requestTriggerSensor(TriggerEventListener triggerEventListener, SensorWrapper sensorWrapper) {
        getSensorManager().requestTriggerSensor(triggerEventListener, sensorWrapper.getSensor());
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void cancelTriggerSensor(TriggerEventListener triggerEventListener, SensorWrapper sensorWrapper) {
        // Cancels a trigger request that has not fired yet for this listener and sensor.
        getSensorManager().cancelTriggerSensor(triggerEventListener, sensorWrapper.getSensor());
    }
}
