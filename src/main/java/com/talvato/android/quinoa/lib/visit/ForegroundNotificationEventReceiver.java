package com.talvato.android.quinoa.lib.visit;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

/**
 * Handles the foreground notification's actions: More Info opens the app's activity or the
 * opt-out page, a click opens the app, and every action is logged.
 */
public class ForegroundNotificationEventReceiver extends BroadcastReceiver {

    public enum ForegroundNotificationType {
        MORE_INFO, CLICK, DELETE
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ForegroundNotificationType type;
        try {
            type = ForegroundNotificationType.valueOf(intent.getAction());
        } catch (Exception e) {
            return;
        }
        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.DEBUG, getClass(), "onReceive", type.name());
        Intent toStart = null;
        if (type == ForegroundNotificationType.MORE_INFO) {
            String activityName = intent.getStringExtra(TravelAndArrivalForegroundService.APP_ACTIVITY_NAME);
            if (activityName != null) {
                toStart = new Intent().setComponent(new ComponentName(context, activityName));
            } else {
                toStart = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(TravelAndArrivalForegroundService.URL_REGION)));
            }
        } else if (type == ForegroundNotificationType.CLICK) {
            toStart = intent.getParcelableExtra("foreground_notification_click_intent_key");
        }
        if (toStart != null) {
            toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toStart);
        }
    }
}
