/*
 * Records one battery state change as an immutable event of type BATTERY_EVENT, pairing the kind
 * of change with the charge level at that moment. Start and end dates are the same instant. It
 * writes "battery_event", taken from the type's event name, and "battery_level", after which a
 * visited part may append its own fields. Equality and hashing cover the base fields, the type and
 * the level.
 */
package com.talvato.android.quinoa.lib.components.battery;

import android.support.annotation.VisibleForTesting;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;

import java.io.IOException;
import java.util.Date;

/**
 * Battery status data
 */
public class BatterySensorEventData extends BaseEventData {

    private static final Tracer TRACER = new Tracer("BatterySensorEventData");

    private final BatteryEventType batteryEventType;
    /**
     * Coming from BatteryEventProducer, this is a fraction from 0 to 1, or -1 when unknown. It is
     * not the 0 to 100 percentage held by BatteryLevelSensorEventData.
     */
    private final float batteryLevel;

    /**
     * @param date the date of battery event
     * @param batteryEventType battery event type
     * @param batteryLevel the battery level
     */
    public BatterySensorEventData(Date date, BatteryEventType batteryEventType, float batteryLevel) {
        // One date serves as both start and end, since a state change is a single instant.
        super(date, date, EventTypes.BATTERY_EVENT);
        this.batteryEventType = batteryEventType;
        this.batteryLevel = batteryLevel;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            // Only IOException is caught, so a null event type throws NullPointerException out of
            // this method instead of being traced.
            writer.name("battery_event").value(batteryEventType.getEventName());
            writer.name("battery_level").value(batteryLevel);
        } catch (IOException e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public void writeDetails(JsonWriter writer, EventVisitDataPart part) {
        // The battery fields are written before the part's fields.
        writeDetails(writer);
        part.writeDetails(writer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatterySensorEventData)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        BatterySensorEventData that = (BatterySensorEventData) o;
        // Beyond the base fields, the event type and batteryLevel are compared.
        return batteryEventType == that.batteryEventType
                && Float.compare(batteryLevel, that.batteryLevel) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null type contributes 0, so hashing never fails on it even though writeDetails would.
        result = 31 * result + (batteryEventType != null ? batteryEventType.hashCode() : 0);
        // Float.hashCode uses the same bits as Float.compare equality, which keeps equal objects
        // on equal hashes.
        result = 31 * result + new Float(batteryLevel).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BatterySensorEventData{" +
                "batteryEventType=" + batteryEventType +
                "batteryLevel=" + batteryLevel +
                "} " + super.toString();
    }

    @VisibleForTesting
    BatteryEventType getBatteryEventType() {
        return batteryEventType;
    }
}
