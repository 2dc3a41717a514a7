package com.talvato.android.quinoa.lib.visit.sensorpulling;

import android.util.SparseArray;

import com.talvato.android.quinoa.lib.components.SensorComponentTypes;

import java.util.Set;

/**
 * Pulls the given sensors, grouped by their pull interval, until stopped.
 */
public interface SensorPullingController {
    void start(SparseArray<Set<SensorComponentTypes>> sensorComponentTypesByInterval);

    void stop();
}
