/*
 * Reacts to a notification being dismissed. It sends a cancellation broadcast to the host app's
 * package through the shared notifyClients path, then stores an ACTION_CANCELED event in the
 * notification event store.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

/**
 * This receiver notifies applications using Quinoa SDK when the user has cancelled
 * the notification in some way (swiped away, "clear all" etc).
 *
 */
public class CancelNotificationReceiver extends BaseNotificationReceiver {

    private static final Tracer TRACER = new Tracer(CancelNotificationReceiver.class.getSimpleName());

    public CancelNotificationReceiver() {
        super(CancelNotificationReceiver.class.getSimpleName());
    }

    @Override
    public void receiveAsync(Context context, @NonNull Intent intent) {
        TRACER.trace("Notification cancelled");

        final Intent cancelledBroadcastIntent = new Intent("com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CANCELED");
        // The broadcast goes out before the event is stored, so listeners hear of the cancel even
        // if saving the event fails.
        notifyClients(context, cancelledBroadcastIntent);

        QuinoaContext quinoaContext = getQuinoaContext(context);
        // The id comes from the incoming intent's extra; if that extra is missing, getStringExtra
        // yields null and the event is stored with a null id.
        saveEvent(quinoaContext,
                intent.getStringExtra("extra_notification_id"),
                QuinoaNotificationEventType.ACTION_CANCELED.getActionId());
    }
}
