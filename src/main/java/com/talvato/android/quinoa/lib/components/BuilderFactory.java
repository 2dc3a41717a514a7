/*
 * Maps each sensor component type to a builder, which turns a config section into that component's
 * event producer. Each builder is returned as a lambda, so the config is read only when build is
 * called, not when createBuilder is. Sampled sensors validate their interval through the interval
 * helper, which throws UnableToBuildEventProducerException when the value is unusable.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.components.accelerometer.AccelerometerHighFrequencySensorEventProducer;
import com.talvato.android.quinoa.lib.components.activity.ActivityEventBuilder;
import com.talvato.android.quinoa.lib.components.barometer.BarometerSensorEventProducer;
import com.talvato.android.quinoa.lib.components.battery.BatteryEventProducer;
import com.talvato.android.quinoa.lib.components.wifi.WifiEventProducer;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.visit.VisitDetectorConfigurator;

/**
 * Gives the builder of each sensor component type. The sampled sensors read their "interval" (ms)
 * from the component's config section. The battery level is queried, not pulled, so it has none.
 */
public class BuilderFactory {
    public IBuildSensorEventComponents createBuilder(SensorComponentTypes type) {
        switch (type) {
            case ACTIVITY:
                return new ActivityEventBuilder();
            case ACCELEROMETER:
                // The producer is given the configured interval times 1000, cast to int: an
                // interval of 20 becomes 20000. The product must stay within int range, or the
                // cast wraps it.
                return (section, appContext, quinoaContext) -> new AccelerometerHighFrequencySensorEventProducer(appContext,
                        (int) (interval(section) * 1000), new SensorTimestampConverter());
            case BAROMETER:
                // interval is read and checked twice here. The producer gets the scaled value and
                // TimeIntervalHelper gets the raw one.
                return (section, appContext, quinoaContext) -> new BarometerSensorEventProducer(appContext,
                        (int) (interval(section) * 1000), new SensorTimestampConverter(), new TimeIntervalHelper(interval(section)));
            case BATTERY_EVENT:
                // The section is ignored, so a battery-event section needs no settings.
                return (section, appContext, quinoaContext) -> new BatteryEventProducer(appContext);
            case WIFI:
                return (section, appContext, quinoaContext) -> new WifiEventProducer(quinoaContext, appContext,
                        new DeviceServices(quinoaContext), new VisitDetectorConfigurator(quinoaContext, GlobalGson.INSTANCE));
            default:
                // BATTERY has no case, so asking for it lands here too, as does any type added
                // later without a case.
                throw new UnableToBuildEventProducerException("No builder for " + type);
        }
    }

    /**
     * A missing or non-positive interval throws. Because the lambdas call this, the exception
     * surfaces from build, not from createBuilder.
     */
    private static long interval(ConfigSection section) {
        Long interval = section.getLongValue("interval");
        if (interval == null || interval <= 0) {
            throw new UnableToBuildEventProducerException("interval must be present and greater than zero");
        }
        return interval;
    }
}
