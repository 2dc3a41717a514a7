package com.talvato.android.quinoa.lib.playservices;

import android.app.PendingIntent;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.playservices.activity.IActivityClientHandler;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;
import com.talvato.android.quinoa.lib.playservices.location.LocationClientHandlerV3;

/**
 * Gives the handlers through which the SDK reaches Google Play services' location and activity
 * recognition clients.
 */
public class SenseGoogleApiFactory {
    public ILocationClientHandler getLocationClientHandler() {
        return LocationClientHandlerV3.getInstance();
    }

    public IActivityClientHandler getActivityClientHandler() {
        return new IActivityClientHandler() {
            @Override
            public void startMonitoringActivity(QuinoaContext quinoaContext, long detectionIntervalMs, PendingIntent pendingIntent) {
                quinoaContext.getActivityRecognitionClient().requestActivityUpdates(detectionIntervalMs, pendingIntent);
            }

            @Override
            public void stopMonitoringActivity(QuinoaContext quinoaContext, PendingIntent pendingIntent) {
                quinoaContext.getActivityRecognitionClient().removeActivityUpdates(pendingIntent);
            }
        };
    }
}
