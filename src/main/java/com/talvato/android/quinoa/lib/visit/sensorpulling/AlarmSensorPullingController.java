/*
 * Schedules one wakeup alarm that later delivers a stop-sensor-pulling intent, and cancels it on
 * request. start folds every interval bucket into a single alarm set for the longest interval,
 * with the union of all sensor types as its payload. stop builds a PendingIntent with the same
 * request code and intent shape so the alarm manager matches and cancels the one scheduled by
 * start.
 */
package com.talvato.android.quinoa.lib.visit.sensorpulling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.SparseArray;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.AlarmManagerCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Controller that uses system alarms to control sensor pulling
 */
public class AlarmSensorPullingController implements SensorPullingController {

    /**
     * Request code shared by start and stop; the cancel in stop only matches the scheduled alarm
     * because both use this value.
     */
    static final int SHUTOFF_RESULT_CODE = 493;
    private static final Tracer TRACER = new Tracer("AlarmSensorPullingController");

    private QuinoaContext quinoaContext;
    private AlarmManagerCompat alarmManagerCompat;
    private TimeHelper timeHelper;
    private SensorPullingIntentHelper sensorPullingIntentHelper;

    public AlarmSensorPullingController(QuinoaContext quinoaContext,
            AlarmManagerCompat alarmManagerCompat,
            TimeHelper timeHelper,
            SensorPullingIntentHelper sensorPullingIntentHelper) {
        this.quinoaContext = quinoaContext;
        this.alarmManagerCompat = alarmManagerCompat;
        this.timeHelper = timeHelper;
        this.sensorPullingIntentHelper = sensorPullingIntentHelper;
    }

    @Override
    public void start(SparseArray<Set<SensorComponentTypes>> sensorComponentTypesByInterval) {
        // One pass over the buckets finds the largest interval key and collects every sensor type,
        // e.g. keys 30000 {A} and 120000 {B} give one alarm in 120000 ms that stops {A, B}; an
        // empty array gives an alarm at the current time with no sensors.
        Set<SensorComponentTypes> sensorsToStop = new HashSet<>();
        int maxInterval = 0;
        for (int i = 0; i < sensorComponentTypesByInterval.size(); i++) {
            int key = sensorComponentTypesByInterval.keyAt(i);
            if (maxInterval < key) {
                maxInterval = key;
            }
            sensorsToStop.addAll(sensorComponentTypesByInterval.valueAt(i));
        }

        TRACER.trace("Scheduling alarm for " + sensorsToStop + " to occur in " + maxInterval + " ms");
        // The base is elapsed realtime because the alarm type below counts in that clock, not wall
        // time.
        long firstAlarm = timeHelper.getElapsedRealtime() + maxInterval;
        PendingIntent pendingIntent = buildShutoffPendingIntent(sensorsToStop);
        alarmManagerCompat.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstAlarm, pendingIntent);
    }

    @Override
    public void stop() {
        TRACER.trace("Stop alarm");
        // This is really only cancelling *any* existing shutoff alarm
        PendingIntent pendingIntent = buildShutoffPendingIntent(new HashSet<>());
        alarmManagerCompat.cancel(pendingIntent);
    }

    private PendingIntent buildShutoffPendingIntent(Set<SensorComponentTypes> sensorsToStop) {
        Intent intent = sensorPullingIntentHelper.buildIntentWithSensorsToStop(quinoaContext, sensorsToStop);
        return quinoaContext.createPendingIntent(intent, SHUTOFF_RESULT_CODE);
    }

}
