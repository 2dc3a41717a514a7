/*
 * Turns system power and battery broadcasts into battery events and passes each event to every
 * registered callback. start registers an inner receiver for five actions: power connected, power
 * disconnected, battery changed, battery low and battery okay. stop unregisters that receiver, and
 * the started flag makes a repeated start or stop do nothing. Each received intent is reduced once
 * to a level fraction. That level is then passed through three independent checks on the action
 * name, the status extra and the plugged bits. Each check may submit zero or more events, so one
 * broadcast can yield several events that share the same level.
 */
package com.talvato.android.quinoa.lib.components.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.EventComponentStatuses;
import com.talvato.android.quinoa.lib.components.IControlComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.IRecordEventData;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation responsible for recording battery events
 */
public class BatteryEventProducer implements IControlComponentSourceEventProducers {

    /**
     * Returned by getLevelFromIntent when the intent carries no positive scale.
     */
    private static final float UNKNOWN_BATTERY_LEVEL = -1.0f;

    private static final Tracer TRACER = new Tracer("BatteryEventProducer");

    /**
     * Replaced by a new instance on every start, and stop unregisters whichever instance the last
     * start created.
     */
    @VisibleForTesting
    BatteryChangedReceiver batteryChangedReceiver;

    private AppContext appContext;
    /**
     * A plain list, so a callback added twice receives each event twice, and removeCallback drops
     * only one occurrence.
     */
    private final List<IRecordEventData> callbacks = new ArrayList<>();

    /**
     * Guards start and stop so the receiver is registered at most once and never unregistered
     * while it is not registered.
     */
    private boolean isStarted = false;

    public BatteryEventProducer(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void addCallback(IRecordEventData callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(IRecordEventData callback) {
        callbacks.remove(callback);
    }

    @Override
    public AppContext getAppContext() {
        return appContext;
    }

    @Override
    public void start(QuinoaContext context) {
        // A second start returns here, before a second receiver could be registered.
        if (isStarted) {
            return;
        }

        TRACER.trace("start");
        isStarted = true;

        registerBatteryChangedReceiver(context);
    }

    @Override
    public void stop(QuinoaContext context) {
        // Without this guard, calling stop before any start would try to unregister a null or
        // already unregistered receiver.
        if (!isStarted) {
            return;
        }

        TRACER.trace("stop");
        isStarted = false;

        context.unregisterReceiver(batteryChangedReceiver);
    }

    @Override
    public EventComponentStatuses getStatus() {
        return isStarted ? EventComponentStatuses.STARTED : EventComponentStatuses.STOPPED;
    }

    @Override
    public SensorComponentTypes getType() {
        return SensorComponentTypes.BATTERY_EVENT;
    }

    private void registerBatteryChangedReceiver(QuinoaContext context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);

        // A fresh receiver is created before it is registered, so stop always unregisters the
        // instance that is currently registered.
        batteryChangedReceiver = new BatteryChangedReceiver();
        context.registerReceiver(batteryChangedReceiver, intentFilter);
    }

    /**
     * Each call stamps its own new Date, and the same item instance is handed to every callback in
     * the order they were added.
     */
    private void submitBatteryEventItem(BatteryEventType batteryEventType, float batteryLevel) {
        BatterySensorEventData item = new BatterySensorEventData(new Date(), batteryEventType, batteryLevel);

        for (IRecordEventData callback : callbacks) {
            callback.onEventOccured(this, item);
        }
    }

    @Override
    public String toString() {
        return "BatteryEventProducer{" +
                "appContext=" + appContext +
                ", callbacks=" + callbacks +
                ", batteryChangedReceiver=" + batteryChangedReceiver +
                ", isStarted=" + isStarted +
                '}';
    }

    /**
     * Gives the charge as a fraction, not a percentage. For example, level 45 with scale 100 gives
     * 0.45. A missing or zero scale gives -1.0, and a missing level with scale 100 gives -0.01.
     */
    public float getLevelFromIntent(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (scale > 0) {
            return ((float) level) / scale;
        }

        return UNKNOWN_BATTERY_LEVEL;
    }

    @Override
    public String getName() {
        return "Battery Events";
    }

    /**
     * Receives the filtered broadcasts and maps each intent to events through processIntent.
     */
    @VisibleForTesting
    class BatteryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception is traced and swallowed, so one bad intent skips its remaining checks
            // but leaves the receiver registered.
            try {
                processIntent(intent);
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }


        private void processActionName(Intent intent, float batteryLevel) {
            // Only the low and okay actions produce events here. Battery changed and the two power
            // actions fall to the default branch and are only traced; they can still produce
            // events through the status and plugged checks.
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_LOW:
                    submitBatteryEventItem(BatteryEventType.ACTION_BATTERY_LOW, batteryLevel);
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    submitBatteryEventItem(BatteryEventType.ACTION_BATTERY_OKAY, batteryLevel);
                    break;
                default:
                    TRACER.traceWarning("Unknown intent action: " + intent.getAction());
            }
        }

        private void processBatteryStatus(Intent intent, float batteryLevel) {
            // A missing status extra reads as -1 and lands in the default branch, so it produces
            // no event.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    submitBatteryEventItem(BatteryEventType.BATTERY_STATUS_CHARGING, batteryLevel);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    submitBatteryEventItem(BatteryEventType.BATTERY_STATUS_DISCHARGING, batteryLevel);
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    submitBatteryEventItem(BatteryEventType.BATTERY_STATUS_FULL, batteryLevel);
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    submitBatteryEventItem(BatteryEventType.BATTERY_STATUS_NOT_CHARGING, batteryLevel);
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    submitBatteryEventItem(BatteryEventType.BATTERY_STATUS_UNKNOWN, batteryLevel);
                    break;
                default:
                    TRACER.traceWarning("Unknown battery status: " + status);
            }
        }

        private void processBatteryPlugged(Intent intent, float batteryLevel) {
            // A missing extra defaults to 0, which sets no bits and so produces no plugged event.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            // The bits are tested separately, so a value with both AC and USB set emits two
            // events, and bits other than these two emit none.
            if ((plugged & BatteryManager.BATTERY_PLUGGED_AC) > 0) {
                submitBatteryEventItem(BatteryEventType.BATTERY_PLUGGED_AC, batteryLevel);
            }
            if ((plugged & BatteryManager.BATTERY_PLUGGED_USB) > 0) {
                submitBatteryEventItem(BatteryEventType.BATTERY_PLUGGED_USB, batteryLevel);
            }
        }

        /**
         * The level is computed once, and the three checks then run in a fixed order: action,
         * status, plugged.
         */
        @VisibleForTesting
        void processIntent(Intent intent) {
            float batteryLevel = getLevelFromIntent(intent);

            processActionName(intent, batteryLevel);
            processBatteryStatus(intent, batteryLevel);
            processBatteryPlugged(intent, batteryLevel);
        }
    }
}
