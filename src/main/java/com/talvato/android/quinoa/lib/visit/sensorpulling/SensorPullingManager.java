/*
 * Builds one event producer per sensor section of a visit's config, starts them, and hands their
 * types to a pulling controller that schedules when they are stopped. The list of built producers
 * is the shared state: startSensors fills it, stopSensors removes matching producers and cancels
 * the controller once it is empty, and stop clears it outright. isInProgress reports whether any
 * producer remains. Callers are expected to call startSensors before either stop method has
 * anything to act on.
 */
package com.talvato.android.quinoa.lib.visit.sensorpulling;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.IControlComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSection;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.UnableToBuildEventProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.events.IRecordEventItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class to start and stop sensors based on the config for a visit
 */
public class SensorPullingManager {

    /**
     * Two minutes, used as the config default for how long sensors run before the shutoff.
     */
    static final int DEFAULT_SHUTOFF_INTERVAL_MS = (int) TimeConstants.MINUTE.numMs(2);
    /**
     * Thirty seconds, used instead of the configured interval during data verification.
     */
    static final int DATA_VERIFICATION_SENSOR_PULLING_INTERVAL = (int) TimeConstants.SECOND.numMs(30);
    private static final Tracer TRACER = new Tracer("SensorPullingController");

    private BuilderFactory builderFactory;
    private ConfigProvider configProvider;
    private SensorPullingController sensorPullingController;
    /**
     * Producers that have been started and not yet stopped; isInProgress is true exactly while
     * this is non-empty.
     */
    private final List<IControlComponentSourceEventProducers> sensorEventProducers = new ArrayList<>();

    public SensorPullingManager(BuilderFactory builderFactory, ConfigProvider configProvider,
            SensorPullingController sensorPullingController) {
        this.builderFactory = builderFactory;
        this.configProvider = configProvider;
        this.sensorPullingController = sensorPullingController;
    }

    public void startSensors(QuinoaContext quinoaContext, AppContext appContext, @NonNull SensorConfigSettings sensorConfigSettings, IRecordEventItems eventItems, IRecordEventItems highFrequencyEventItems, boolean isInDataVerification) {
        // Producers must be built before they are started, and the controller gets the
        // type-by-interval map only after they are running.
        SparseArray<Set<SensorComponentTypes>> sensorComponentTypesByInterval = loadSensorProducers(quinoaContext, appContext, sensorConfigSettings, eventItems, highFrequencyEventItems, isInDataVerification);
        startSensorProducers(quinoaContext);
        sensorPullingController.start(sensorComponentTypesByInterval);
        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.DEBUG, getClass(), "startSensors");
    }

    public void stopSensors(QuinoaContext quinoaContext, Set<SensorComponentTypes> sensorComponentsToStop) {
        TRACER.trace("Stopping sensors: " + sensorComponentsToStop);

        // The iterator is used so matching producers can be removed while walking the list; types
        // not in the set keep running.
        Iterator<IControlComponentSourceEventProducers> iterator = sensorEventProducers.iterator();
        while (iterator.hasNext()) {
            IControlComponentSourceEventProducers producer = iterator.next();
            if (sensorComponentsToStop.contains(producer.getType())) {
                producer.stop(quinoaContext);
                iterator.remove();
            }
        }

        String result;
        // The shutoff alarm is cancelled only when the last producer has gone, e.g. stopping {A}
        // out of {A, B} leaves B running and the alarm in place.
        if (sensorEventProducers.isEmpty()) {
            sensorPullingController.stop();
            result = "stopped";
        } else {
            result = "running";
        }
        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.DEBUG, getClass(), "stopSensors", result);
    }

    public void stop(QuinoaContext quinoaContext) {
        TRACER.trace("Stopping all sensors");
        // The alarm is cancelled before the producers are stopped, and the list is cleared
        // afterwards so isInProgress turns false.
        sensorPullingController.stop();
        for (IControlComponentSourceEventProducers componentSourceEventProducer : sensorEventProducers) {
            componentSourceEventProducer.stop(quinoaContext);
        }
        sensorEventProducers.clear();
        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.DEBUG, getClass(), "stop");
    }

    public boolean isInProgress() {
        return !sensorEventProducers.isEmpty();
    }

    private SparseArray<Set<SensorComponentTypes>> loadSensorProducers(QuinoaContext quinoaContext, AppContext appContext, @NonNull SensorConfigSettings sensorConfigSettings, IRecordEventItems eventItems, IRecordEventItems highFrequencyEventItems, boolean isInDataVerification) {
        // The list is cleared before rebuilding, so it holds only producers from this config.
        sensorEventProducers.clear();
        TRACER.trace("Loading components: " + sensorConfigSettings.toString());

        int sensorPullingInterval;
        // Data verification overrides the config; otherwise the config's interval is used, falling
        // back to DEFAULT_SHUTOFF_INTERVAL_MS.
        if (isInDataVerification) {
            sensorPullingInterval = DATA_VERIFICATION_SENSOR_PULLING_INTERVAL;
        } else {
            sensorPullingInterval = configProvider.getGeneralConfigValue(sensorConfigSettings, GeneralConfigType.SENSOR_PULL_INTERVAL, "interval", DEFAULT_SHUTOFF_INTERVAL_MS);
        }

        // Every section is filed under the same interval, so the map has at most one key, e.g.
        // three built sections give {120000: {A, B, C}}.
        SparseArray<Set<SensorComponentTypes>> sensorComponentTypesByInterval = new SparseArray<>();

        for (SensorConfigSection sensorConfigSection : sensorConfigSettings.getSensorSections()) {
            try {
                IControlComponentSourceEventProducers sensorProducer = builderFactory.createBuilder(sensorConfigSection.getSectionType())
                        .build(sensorConfigSection, appContext, quinoaContext);
                // A null producer is turned into the build exception so it is logged as a warning
                // below and the section is skipped.
                if (sensorProducer == null) {
                    throw new UnableToBuildEventProducerException("Producer is null");
                } else if (sensorProducer.getType().isHighFrequency()) {
                    sensorProducer.addCallback(highFrequencyEventItems);
                } else {
                    sensorProducer.addCallback(eventItems);
                }
                sensorEventProducers.add(sensorProducer);

                // get returns the existing set or a new one, and put stores it back so a new set
                // is not lost.
                Set<SensorComponentTypes> sensorComponentTypes = sensorComponentTypesByInterval.get(sensorPullingInterval, new HashSet<>());
                sensorComponentTypes.add(sensorProducer.getType());
                sensorComponentTypesByInterval.put(sensorPullingInterval, sensorComponentTypes);

                TRACER.trace("Built:" + sensorProducer);
            } catch (UnableToBuildEventProducerException ex) {
                TRACER.traceWarning("Unable to build producer for '" + sensorConfigSection.getSectionType() + "': " + ex.getMessage());
            } catch (Exception ex) {
                TRACER.traceError(ex);
            }
        }

        return sensorComponentTypesByInterval;
    }

    private void startSensorProducers(QuinoaContext quinoaContext) {
        for (IControlComponentSourceEventProducers producer : sensorEventProducers) {
            producer.start(quinoaContext);
        }
    }

    @VisibleForTesting
    List<IControlComponentSourceEventProducers> getSensorEventProducers() {
        return sensorEventProducers;
    }

}
