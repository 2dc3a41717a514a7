/*
 * Writes and reads the intent that tells the timed puller service which sensor types to stop.
 * Sensor types travel as an array of enum names under one extra, and the reader turns them back
 * into enum values.
 */
package com.talvato.android.quinoa.lib.visit.sensorpulling;

import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.visit.VisitToTimedPullerService;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds and reads sensor pulling intents
 */
public class SensorPullingIntentHelper {

    private static final Tracer TRACER = new Tracer("SensorPullingIntentHelper");

    public boolean isStopPullingIntent(Intent intent) {
        // A null intent is treated as not a stop intent rather than throwing.
        return intent != null && "com.talvato.quinoa.action.STOP_SENSOR_PULLING".equals(intent.getAction());
    }

    Intent buildIntentWithSensorsToStop(QuinoaContext quinoaContext, Set<SensorComponentTypes> componentTypes) {
        // The array is sized from the set, so each type fills exactly one slot in the set's
        // iteration order.
        String[] sensorNamesToStop = new String[componentTypes.size()];

        int i = 0;
        for (SensorComponentTypes key : componentTypes) {
            sensorNamesToStop[i++] = key.name();
        }

        Intent intent = quinoaContext.createIntent(VisitToTimedPullerService.class);
        intent.setAction("com.talvato.quinoa.action.STOP_SENSOR_PULLING");
        // Names rather than enum values are stored, which getSensorsToStopFromIntent turns back
        // with valueOf.
        intent.putExtra("extra_sensors_to_stop", sensorNamesToStop);
        return intent;
    }

    public Set<SensorComponentTypes> getSensorsToStopFromIntent(Intent intent) {
        String[] sensorNamesToStop = intent.getStringArrayExtra("extra_sensors_to_stop");
        Set<SensorComponentTypes> sensorsToStop = new HashSet<>();
        // A missing extra yields an empty set.
        if (sensorNamesToStop != null) {
            for (String sensorName : sensorNamesToStop) {
                // A name that no longer matches an enum constant is logged and skipped, so the
                // other names are still returned.
                try {
                    sensorsToStop.add(SensorComponentTypes.valueOf(sensorName));
                } catch (Exception ex) {
                    TRACER.traceError(ex);
                }
            }
        }
        return sensorsToStop;
    }

}
