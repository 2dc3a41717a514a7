/*
 * Holds one battery charge reading as an immutable event of type BATTERY_INFO. Its start and end
 * dates are both the reading time. It serialises the reading as a single "level" JSON field, after
 * which any visited part appends its own fields. Equality and hashing cover the base fields plus
 * the level.
 */
package com.talvato.android.quinoa.lib.components.battery;

import android.support.annotation.VisibleForTesting;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;
import com.talvato.android.quinoa.lib.helpers.MathHelper;

import java.io.IOException;
import java.util.Date;

/**
 * Battery level data and associated meta information.
 */
public class BatteryLevelSensorEventData extends BaseEventData {

    /**
     * Used only to record write failures from writeDetails.
     */
    private static final Tracer TRACER = new Tracer(BatteryLevelSensorEventData.class.getSimpleName());

    /** The level of the battery charge, expected to be from 0.0 to 100.0. */
    private final float level;

    /**
     * @param date the date the current battery level was recorded
     * @param level the level of the battery charge, expected to be from 0.0 to 100.0
     */
    public BatteryLevelSensorEventData(Date date, float level) {
        // The same date is passed as both start and end, because a reading is a single instant.
        super(date, date, EventTypes.BATTERY_INFO);
        this.level = level;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        // A write failure is traced and swallowed, so callers never see an IOException from here.
        try {
            writer.name("level").value(MathHelper.toDouble(level));
        } catch (IOException e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public void writeDetails(JsonWriter writer, EventVisitDataPart part) {
        // The level is written first, and the part's own fields follow it in the same object.
        writeDetails(writer);
        part.writeDetails(writer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatteryLevelSensorEventData)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        BatteryLevelSensorEventData that = (BatteryLevelSensorEventData) o;

        // Float.compare treats NaN as equal to NaN and tells 0.0 and -0.0 apart, unlike ==.
        return Float.compare(that.level, level) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both zeros hash to 0 and every NaN hashes to the canonical NaN bits, so levels that
        // Float.compare treats as equal always give equal hashes.
        result = 31 * result + (level != +0.0f ? Float.floatToIntBits(level) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BatteryLevelSensorEventData{" +
                "level=" + level +
                "} " + super.toString();
    }

    @VisibleForTesting
    float getLevel() {
        return level;
    }
}
