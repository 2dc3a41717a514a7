package com.talvato.android.quinoa.lib.visit;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.BaseIntentService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.AlarmManagerCompat;
import com.talvato.android.quinoa.lib.playservices.location.LocationClientHandlerV3;

/**
 * Runs one alarm of {@link VisitLocationByAlarmPuller}: asks for locations for the request's
 * expiration time, delivered to the visit location service with the detect and visit types in the
 * data URI, and arms the next alarm.
 */
public class VisitLocationAlarmIntentService extends BaseIntentService {
    public static final long DEFAULT_ALARM_INTERVAL_MS = TimeConstants.MINUTE.numMs(5);
    static final String VISIT_LOCATION_SERVICE = "com.talvato.android.quinoa.lib.visit.VisitLocationIntentService";

    public VisitLocationAlarmIntentService() {
        super(VisitLocationAlarmIntentService.class.getSimpleName());
    }

    static Intent toIntent(QuinoaContext quinoaContext, VisitLocationRequest request) {
        return quinoaContext.createIntent(VisitLocationAlarmIntentService.class)
                .putExtra(VisitUtils.EXTRA_ALARM_INTERVAL_MS, request.getIntervalMs())
                .putExtra("locRequestExpirationMs", request.getLocRequestExpirationMs())
                .putExtra("locRequestIntervalMs", request.getLocRequestIntervalMs())
                .putExtra(VisitUtils.EXTRA_DETECT_TYPE, String.valueOf(request.getDetectType()))
                .putExtra(VisitUtils.EXTRA_REGISTER_VISIT_TYPE, String.valueOf(request.getVisitType()));
    }

    @Override
    protected void handleIntent(@NonNull Intent intent) {
        QuinoaContext quinoaContext = getQuinoaContext();
        VisitLocationRequest request = new VisitLocationRequest(
                intent.getLongExtra(VisitUtils.EXTRA_ALARM_INTERVAL_MS, DEFAULT_ALARM_INTERVAL_MS),
                intent.getLongExtra("locRequestExpirationMs", 0),
                intent.getLongExtra("locRequestIntervalMs", 0),
                DetectType.fromName(intent.getStringExtra(VisitUtils.EXTRA_DETECT_TYPE)),
                VisitType.fromName(intent.getStringExtra(VisitUtils.EXTRA_REGISTER_VISIT_TYPE)));

        LocationRequest locationRequest = LocationRequest.create()
                .setExpirationDuration(request.getLocRequestExpirationMs())
                .setInterval(request.getLocRequestIntervalMs())
                .setFastestInterval(request.getLocRequestIntervalMs())
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        Uri data = new Uri.Builder().scheme("visit").authority("location")
                .appendQueryParameter(VisitUtils.EXTRA_DETECT_TYPE, intent.getStringExtra(VisitUtils.EXTRA_DETECT_TYPE))
                .appendQueryParameter(VisitUtils.EXTRA_REGISTER_VISIT_TYPE, intent.getStringExtra(VisitUtils.EXTRA_REGISTER_VISIT_TYPE))
                .build();
        Intent locationIntent = new Intent().setComponent(new ComponentName(this, VISIT_LOCATION_SERVICE)).setData(data);
        PendingIntent pendingIntent = quinoaContext.createPendingIntent(locationIntent, 0);
        LocationClientHandlerV3.getInstance().startMonitoringLocation(quinoaContext, locationRequest, pendingIntent);

        new VisitLocationByAlarmPuller(quinoaContext, new AlarmManagerCompat(quinoaContext.getAlarmManager()), new TimeHelper())
                .scheduleNext(request, request.getIntervalMs());
    }
}
