/*
 * Handles the broadcast for a clicked third-party notification by storing a click event under the
 * id carried in the intent.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.talvato.android.quinoa.lib.Tracer;

/**
 * Records a click event when a third party notification has been clicked
 */
public class ThirdPartyClickNotificationReceiver extends BaseNotificationReceiver {
    private static final Tracer TRACER = new Tracer("ThirdPartyClickNotificationReceiver");

    public ThirdPartyClickNotificationReceiver() {
        super("ThirdPartyClickNotificationReceiver");
    }

    @Override
    public void receiveAsync(Context context, @NonNull Intent intent) {
        TRACER.trace("Third Party Notification clicked");
        // The id comes from the extra_notification_id extra and is null if the sender left it out;
        // the event is tagged with the ACTION_CLICKED action id.
        saveEvent(getQuinoaContext(context), intent.getStringExtra("extra_notification_id"),
                QuinoaNotificationEventType.ACTION_CLICKED.getActionId());
    }
}
