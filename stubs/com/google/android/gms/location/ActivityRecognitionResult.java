// Stand-in for Google Play services' ActivityRecognitionResult (the Play services app is not on this machine):
// the activities that an activity-recognition update carries in its intent, with their confidences.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

public class ActivityRecognitionResult implements Serializable {
    static final String EXTRA_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private long time;
    private final HashMap<Integer, Integer> confidences = new HashMap<>();

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_RESULT) instanceof ActivityRecognitionResult;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public long getTime() {
        return time;
    }

    public int getActivityConfidence(int activityType) {
        Integer confidence = confidences.get(activityType);
        return confidence != null ? confidence : 0;
    }
}
