// Stand-in for Google Play services' ActivityRecognitionClient (the Play services app is not on this machine).
// No part of Android classifies movement, so requests are accepted and no update is sent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class ActivityRecognitionClient {
    final Context context;

    ActivityRecognitionClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        return new Task<>(null, null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        return new Task<>(null, null);
    }
}
