/*
 * Turns one accelerometer reading into a record that holds the three axis values and can write
 * itself as CSV fields. The constructor reads the first three values as x, y and z. It passes the
 * accelerometer event type and the given time to the base class. writeDetails writes x, y, z, the
 * event time, the correlation id and the parent correlation id, in that fixed column order.
 */
package com.talvato.android.quinoa.lib.components.accelerometer;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.BaseHighFrequencySensorEventData;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

/**
 * Represents the data captured from an accelerometer event
 */
public class AccelerometerHighFrequencySensorEventData extends BaseHighFrequencySensorEventData {

    private final float xAxis;
    private final float yAxis;
    private final float zAxis;

    /**
     * @param sensorEvent      the sensor event that contains the accelerometer data
     * @param eventTimeInMillis the time in milliseconds that the sensor event occurred.
     */
    public AccelerometerHighFrequencySensorEventData(SensorEventWrapper sensorEvent, long eventTimeInMillis) {
        // The event time comes from this parameter, not from the wrapper's own sensor time.
        super(EventTypes.ACCELEROMETER, eventTimeInMillis);
        // The values array must have at least three elements, or ArrayIndexOutOfBoundsException is
        // thrown.
        float[] values = sensorEvent.getValues();
        xAxis = values[0];
        yAxis = values[1];
        zAxis = values[2];
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AccelerometerHighFrequencySensorEventData that = (AccelerometerHighFrequencySensorEventData) obj;
        // Only the three axes are compared, so two readings with equal axes but different event
        // times are equal. Float.compare treats NaN as equal to NaN and 0.0f as different from
        // -0.0f.
        if (Float.compare(that.xAxis, xAxis) != 0) {
            return false;
        }
        if (Float.compare(that.yAxis, yAxis) != 0) {
            return false;
        }
        return Float.compare(that.zAxis, zAxis) == 0;
    }

    @Override
    public int hashCode() {
        // The zero check holds for both 0.0f and -0.0f, so both zeros hash to 0. That stays
        // consistent with equals, because unequal objects may share a hash.
        int result = (xAxis != 0.0f ? Float.floatToIntBits(xAxis) : 0);
        result = 31 * result + (yAxis != 0.0f ? Float.floatToIntBits(yAxis) : 0);
        result = 31 * result + (zAxis != 0.0f ? Float.floatToIntBits(zAxis) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AccelerometerEventItem{" +
                "xAxis=" + xAxis +
                ", yAxis=" + yAxis +
                ", zAxis=" + zAxis +
                "} " + super.toString();
    }

    @Override
    public void writeDetails(CsvWriter csvWriter, EventVisitDataPart dataPart) {
        // Anything that reads the CSV depends on this column order, so reordering these writes
        // shifts every column.
        csvWriter.write(xAxis);
        csvWriter.write(yAxis);
        csvWriter.write(zAxis);
        csvWriter.write(getEventTime());
        csvWriter.write(dataPart.getCorrelationId());
        csvWriter.write(dataPart.getParentCorrelationId());
    }
}
