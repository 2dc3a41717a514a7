/*
 * Turns one activity-recognition result into an ACTIVITY event whose details are a flat map of
 * per-activity confidences plus the most probable activity. The constructor fills the map once,
 * through addActivitiesToDetailsMap, while tracking the highest confidence seen. writeDetails
 * later streams that map as JSON name/value pairs.
 */
package com.talvato.android.quinoa.lib.components.activity;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityEventData extends BaseEventData {
	private static final Tracer TRACER = new Tracer(ActivityEventData.class.getSimpleName());
	/**
	 * Keyed by short activity names; the values are Integer confidences, plus the String stored
	 * under mp_name.
	 */
	final private Map<String, Object> details = new HashMap<>();
	private String mostProbableActivity = "";
	/**
	 * Starts at -1 so the first activity with confidence 0 or more becomes the current best.
	 */
	private int mostProbableConfidence = -1;

	/*
	 * The event time is the time, in millis, when this activity result was computed on device.
	 */
	public ActivityEventData(Date uploadTime, ActivityRecognitionResult activityRecognitionResult) {
		super(new Date(activityRecognitionResult.getTime()), uploadTime, EventTypes.ACTIVITY);
		addActivitiesToDetailsMap(activityRecognitionResult);
	}

	@Override
	public void writeDetails(JsonWriter writer) {
		// Iterates in HashMap order, so the order of keys in the JSON is not fixed.
		for (Map.Entry<String, Object> thisDetail : details.entrySet()) {
			// The try is per entry, so a failed write is traced and the remaining entries are
			// still attempted.
			try {
				Object value = thisDetail.getValue();

				// Branches on the value's runtime type; anything that is neither Long nor Integer
				// is cast to String, which holds for mp_name.
				if (value instanceof Long)
					writer.name(thisDetail.getKey()).value((Long) thisDetail.getValue());
				else if (value instanceof Integer)
					writer.name(thisDetail.getKey()).value((Integer) thisDetail.getValue());
				else
					writer.name(thisDetail.getKey()).value((String) thisDetail.getValue());
			} catch (IOException e) {
				TRACER.traceError(e);
			}
		}
	}

	@Override
	public void writeDetails(JsonWriter writer, EventVisitDataPart visitData) {
		// Activity details are written first, then the visit data writes to the same writer.
		writeDetails(writer);
		visitData.writeDetails(writer);
	}

	private void addActivitiesToDetailsMap(ActivityRecognitionResult activityRecognitionResult) {
		addActivityToDetailsMap("car", DetectedActivity.IN_VEHICLE, activityRecognitionResult);
		addActivityToDetailsMap("bike", DetectedActivity.ON_BICYCLE, activityRecognitionResult);
		addActivityToDetailsMap("foot", DetectedActivity.ON_FOOT, activityRecognitionResult);
		addActivityToDetailsMap("run", DetectedActivity.RUNNING, activityRecognitionResult);
		addActivityToDetailsMap("still", DetectedActivity.STILL, activityRecognitionResult);
		addActivityToDetailsMap("tilt", DetectedActivity.TILTING, activityRecognitionResult);
		addActivityToDetailsMap("unknown", DetectedActivity.UNKNOWN, activityRecognitionResult);
		addActivityToDetailsMap("walk", DetectedActivity.WALKING, activityRecognitionResult);
		// Added after all eight activities so that mp_name and mp_confidence reflect the full
		// comparison.
		details.put("mp_name", mostProbableActivity);
		details.put("mp_confidence", mostProbableConfidence);
	}

	private void addActivityToDetailsMap(final String activityName, int activityType, ActivityRecognitionResult activityRecognitionResult) {
			int confidence = activityRecognitionResult.getActivityConfidence(activityType);
			details.put(activityName, confidence);
			// Strict greater-than keeps the earlier name on a tie: with car 40, foot 40 and walk
			// 40 and the rest lower, mp_name stays "car". If every confidence is below 0, mp_name
			// stays empty and mp_confidence stays -1.
			if (confidence > mostProbableConfidence) {
			mostProbableConfidence = confidence;
			mostProbableActivity = activityName;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ActivityEventData)) return false;
		if (!super.equals(o)) return false;

		ActivityEventData that = (ActivityEventData) o;

		if (mostProbableConfidence != that.mostProbableConfidence) return false;
		// Equality covers the base fields plus the whole details map, so two results with the same
		// times but any differing confidence are unequal.
		if (details != null ? !details.equals(that.details) : that.details != null) return false;
		return !(mostProbableActivity != null ? !mostProbableActivity.equals(that.mostProbableActivity) : that.mostProbableActivity != null);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (details != null ? details.hashCode() : 0);
		result = 31 * result + (mostProbableActivity != null ? mostProbableActivity.hashCode() : 0);
		result = 31 * result + mostProbableConfidence;
		return result;
	}

	@Override
	public String toString() {
		return "ActivityEventData{" +
				"details=" + details +
				", mostProbableActivity='" + mostProbableActivity + '\'' +
				", mostProbableConfidence=" + mostProbableConfidence +
				"} " + super.toString();
	}
}
