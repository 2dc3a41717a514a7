/*
 * Holds one barometer reading as a BAROMETER event: the pressure from the first sensor value, its
 * accuracy, and the sensor time in milliseconds, written as three JSON details.
 */
package com.talvato.android.quinoa.lib.components.barometer;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;

import java.util.Date;

public class BarometerSensorEventData extends BaseEventData {
	private static final Tracer TRACER = new Tracer(BarometerSensorEventData.class.getSimpleName());
	private final float pressure;
	private final int accuracy;
	private final long sensorTime;

	public BarometerSensorEventData(SensorEventWrapper wrapper, Date uploadTime) {
		// Both the event time and the upload time are set to the upload time; the reading's own
		// time is kept separately in sensorTime.
		super(uploadTime, uploadTime, EventTypes.BAROMETER);
		// Requires a wrapper whose values array has at least one element.
		this.pressure = wrapper.getValues()[0];
		this.accuracy = wrapper.getAccuracy();
		this.sensorTime = wrapper.getSensorTimeInMillis();
	}

	@Override
	public void writeDetails(JsonWriter writer) {
		// Any write failure is traced and the rest of the chain is skipped.
		try {
			writer.name("pressure").value(pressure)
					.name("accuracy").value(accuracy)
					.name("sensor_time").value(sensorTime);
		} catch (Exception e) {
			TRACER.traceError(e);
		}
	}

	@Override
	public void writeDetails(JsonWriter writer, EventVisitDataPart visitData) {
		writeDetails(writer);
		visitData.writeDetails(writer);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BarometerSensorEventData)) return false;
		if (!super.equals(o)) return false;

		BarometerSensorEventData that = (BarometerSensorEventData) o;

		// Float.compare treats NaN as equal to NaN and tells +0.0 from -0.0, unlike ==. sensorTime
		// takes no part in equality or hashing.
		if (Float.compare(that.pressure, pressure) != 0) return false;
		return accuracy == that.accuracy;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (pressure != +0.0f ? Float.floatToIntBits(pressure) : 0);
		result = 31 * result + accuracy;
		return result;
	}

	@Override
	public String toString() {
		return "BarometerSensorEventData{" +
				"pressure=" + pressure +
				", accuracy=" + accuracy +
				", sensorTime=" + sensorTime +
				"} " + super.toString();
	}
}
