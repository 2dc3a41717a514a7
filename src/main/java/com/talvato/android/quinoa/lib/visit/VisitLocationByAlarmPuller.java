package com.talvato.android.quinoa.lib.visit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.AlarmManagerCompat;

/**
 * Pulls locations on an alarm: each alarm starts {@link VisitLocationAlarmIntentService} with the
 * request, which pulls one location and arms the next alarm.
 */
public class VisitLocationByAlarmPuller implements IVisitLocationStrategy {
    static final int ALARM_REQUEST_CODE = 201;

    private final QuinoaContext quinoaContext;
    private final AlarmManagerCompat alarmManagerCompat;
    private final TimeHelper timeHelper;

    public VisitLocationByAlarmPuller(QuinoaContext quinoaContext, AlarmManagerCompat alarmManagerCompat, TimeHelper timeHelper) {
        this.quinoaContext = quinoaContext;
        this.alarmManagerCompat = alarmManagerCompat;
        this.timeHelper = timeHelper;
    }

    /** Replaces any pending pull with one due now, then every interval. */
    @Override
    public void restartPeriodicUpdates(VisitLocationRequest request) {
        cancelAllPendingUpdates();
        scheduleNext(request, 0);
    }

    void scheduleNext(VisitLocationRequest request, long delayMs) {
        Intent intent = VisitLocationAlarmIntentService.toIntent(quinoaContext, request);
        alarmManagerCompat.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeHelper.getElapsedRealtime() + delayMs,
                quinoaContext.createPendingIntent(intent, ALARM_REQUEST_CODE));
    }

    /** A pull due now; the pulls then go on at the default alarm interval. */
    @Override
    public void requestSingleImmediateUpdate(long locRequestExpirationMs, long locRequestIntervalMs, DetectType detectType,
                                             VisitType visitType) {
        restartPeriodicUpdates(new VisitLocationRequest(VisitLocationAlarmIntentService.DEFAULT_ALARM_INTERVAL_MS,
                locRequestExpirationMs, locRequestIntervalMs, detectType, visitType));
    }

    @Override
    public void cancelAllPendingUpdates() {
        PendingIntent pendingIntent = quinoaContext.createPendingIntent(
                quinoaContext.createIntent(VisitLocationAlarmIntentService.class), ALARM_REQUEST_CODE);
        alarmManagerCompat.cancel(pendingIntent);
    }
}
