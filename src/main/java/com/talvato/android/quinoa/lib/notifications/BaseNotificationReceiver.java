package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.BaseAsyncReceiver;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * Base Receiver for the Notification related Receivers.
 * It holds the operations they share.
 *
 */

public abstract class BaseNotificationReceiver extends BaseAsyncReceiver {

    /**
     * The name given here is passed to BaseAsyncReceiver; subclasses pass their own simple class
     * name.
     */
    public BaseNotificationReceiver(String name) {
        super(name);
    }

    /**
     * Send intent to inform subscribers about the notification change
     * @param context context
     * @param intent intent
     */
    protected void notifyClients(Context context, Intent intent) {
        QuinoaContext quinoaContext = getQuinoaContext(context);
        PackageInfo packageInfo = quinoaContext.getPackageInfo();
        if (packageInfo != null) {
            // restrict the broadcast to the host application's package
            intent.setPackage(packageInfo.packageName);
        }
        // Without package info the intent goes out unrestricted, so any app registered for the
        // action can receive it.
        quinoaContext.sendBroadcast(intent);
    }

    /**
     * Save an event for the action taken on a notification
     * @param quinoaContext quinoa context
     * @param notificationId the id of the notification being processed
     * @param actionId the id of the action taken on the notification
     */
    protected void saveEvent(QuinoaContext quinoaContext, String notificationId, int actionId) {
        QuinoaNotificationEventsManager quinoaNotificationEventsManager = getQuinoaNotificationEventsManager(quinoaContext);
        TimeHelper timeHelper = getTimeHelper();
        // The timestamp is taken when the event is saved, after the async hand-off, not when the
        // user acted.
        QuinoaNotificationEvent quinoaNotificationEvent = new QuinoaNotificationEvent(notificationId, actionId, timeHelper.getCurrentTimeInMills());
        quinoaNotificationEventsManager.saveNotificationEvent(quinoaNotificationEvent);
    }

    /**
     * Each call builds a new QuinoaContext, so callers that need one twice should keep the first.
     */
    protected QuinoaContext getQuinoaContext(Context context) {
        return new QuinoaContext(context);
    }

    /**
     * This factory is overridable so tests can substitute the events store; a new manager is built
     * per call.
     */
    @VisibleForTesting
    protected QuinoaNotificationEventsManager getQuinoaNotificationEventsManager(QuinoaContext quinoaContext) {
        return new QuinoaNotificationEventsManager(quinoaContext);
    }

    @VisibleForTesting
    protected TimeHelper getTimeHelper() {
        return new TimeHelper();
    }

    @VisibleForTesting
    protected GcmNetworkManager getGcmNetworkManager(QuinoaContext quinoaContext) {
        return quinoaContext.getGcmNetworkManager();
    }
}
