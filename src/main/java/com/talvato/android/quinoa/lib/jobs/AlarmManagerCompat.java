/*
 * Chooses the strongest AlarmManager call each Android version offers, so callers can schedule
 * exact or batched alarms without checking the SDK level themselves.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class AlarmManagerCompat {

    private AlarmManager alarmManager;

    public AlarmManagerCompat(AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
    }

    public void setExact(int type, long triggerAtMillis,
            PendingIntent operation) {
        // From Android 6.0 only the AllowWhileIdle variant fires during Doze. From 4.4 set() is
        // inexact, so setExact is needed. Before 4.4, set() is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    public void setInexact(int type, long triggerAtMillis, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On 6.0 and above this alarm still fires during Doze, though the system may delay it.
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    public void cancel(PendingIntent operation) {
        alarmManager.cancel(operation);
    }
}
