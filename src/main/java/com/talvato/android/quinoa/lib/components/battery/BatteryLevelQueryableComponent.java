/*
 * Answers on-demand queries with the current battery charge as a percentage, wrapped in a level
 * event stamped with the query time. It reads the last sticky battery-changed broadcast by
 * registering a null receiver, so nothing stays registered. For that reason start and stop do
 * nothing, and the status is always reported as started.
 */
package com.talvato.android.quinoa.lib.components.battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.EventComponentStatuses;
import com.talvato.android.quinoa.lib.components.IControlQueryableComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.events.IHaveEventData;

import java.util.Date;

public class BatteryLevelQueryableComponent implements IControlQueryableComponentSourceEventProducers {

    /** One hundred percent */
    private static final float ONE_HUNDRED_PERCENT = 100f;

    private AppContext appContext;

    public BatteryLevelQueryableComponent(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public IHaveEventData query(QuinoaContext context) {
        float batteryLevel = getBatteryLevel(context);

        return new BatteryLevelSensorEventData(new Date(), batteryLevel);
    }

    @Override
    public AppContext getAppContext() {
        return appContext;
    }

    @Override
    public EventComponentStatuses getStatus() {
        // Reported regardless of start or stop, since a query needs no prior setup.
        return EventComponentStatuses.STARTED;
    }

    @Override
    public SensorComponentTypes getType() {
        return SensorComponentTypes.BATTERY;
    }

    private float getBatteryLevel(QuinoaContext context) {
        // Registering a null receiver only returns the most recent sticky battery-changed intent;
        // no receiver is kept, so there is nothing to unregister later.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // A missing level or scale gives -1 rather than a percentage.
        if (level == -1 || scale == -1) {
            return -1f;
        }

        // For example, level 45 with scale 50 gives 0.9, which is returned as 90.0.
        float batteryPct = level / (float) scale;

        return batteryPct * ONE_HUNDRED_PERCENT;
    }

    @Override
    public String toString() {
        return "BatteryLevelQueryableComponent{" +
                "appContext=" + appContext +
                '}';
    }

    @Override
    public void start(QuinoaContext context) {
        // Do nothing
    }

    @Override
    public void stop(QuinoaContext context) {
        // Do nothing
    }

    @Override
    public String getName() {
        return "Battery";
    }
}
