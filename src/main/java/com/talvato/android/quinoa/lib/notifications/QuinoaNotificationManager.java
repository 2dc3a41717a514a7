/*
 * Keeps one notification configuration in its own shared-preferences store. saveNotification
 * checks it with the injected validator and either writes every field or, when the check fails,
 * clears the store, so a stale configuration does not outlive a rejected one. loadNotification
 * reads the fields back into a new QuinoaNotification, and getInterval reads the interval alone.
 * Writes go through apply, so they reach disk asynchronously, but later reads in the same process
 * see the new values.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.ConfigurationInvalidException;

import java.util.concurrent.TimeUnit;

/**
 * Provides methods to store details of the current notification e.g ID, title, message etc
 */

public class QuinoaNotificationManager {
    /**
     * Name of the preferences file; every key below lives in it, and deleteNotification wipes all
     * of them at once.
     */
    static final String NOTIFICATION_STORE = "QuinoaNotification";
    static final String NOTIFICATION_ID_KEY = "notification_id";
    static final String NOTIFICATION_TITLE_KEY = "notification_title";
    static final String NOTIFICATION_TEXT_KEY = "notification_text";
    static final String NOTIFICATION_TICKER_KEY = "notification_ticker";
    static final String NOTIFICATION_URL_KEY = "notification_url";
    static final String NOTIFICATION_INTERVAL_KEY = "notification_interval";
    static final String NOTIFICATION_REDIRECT_HANDLER = "notification_redirect_handler";

    /**
     * Used when the id is empty; isValid already rejects empty ids, so this only matters if the
     * validator's rules change.
     */
    private static final String DEFAULT_NOTIFICATION_ID = "SenseNA";

    private static final Tracer TRACER = new Tracer("QuinoaNotificationManager");

    private SharedPreferences preferences;
    private QuinoaNotificationValidator quinoaNotificationValidator;

    public QuinoaNotificationManager(QuinoaContext context, QuinoaNotificationValidator quinoaNotificationValidator) {
        preferences = context.getSharedPreferences(NOTIFICATION_STORE);
        this.quinoaNotificationValidator = quinoaNotificationValidator;
    }

    /**
     * Saves a new notification configuration
     * @param notification Notification configuration
     */
    public void saveNotification(QuinoaNotification notification) {
        // A null notification fails here, because isValidToShow checks for null first.
        if (quinoaNotificationValidator.isValid(notification)) {
            saveToStorage(notification);
        } else {
            // A null notification is treated as a plain request to clear, so only a non-null but
            // incomplete configuration is reported.
            if (notification != null) {
                TRACER.traceError(new ConfigurationInvalidException("Notification is invalid"));
            }

            deleteNotification();
        }
    }

    /**
     * Removes the currently saved notification
     */
    private void deleteNotification() {
        // Clears every key in the store, not just the id, so loadNotification then returns nulls
        // and the default interval.
        preferences.edit().clear()
                .apply();
    }

    /**
     * Loads the current notification configuration
     * @return Notification configuration
     */
    public QuinoaNotification loadNotification() {
        // Missing keys yield null, so the returned object is never null even when nothing was
        // saved.
        String id = preferences.getString(NOTIFICATION_ID_KEY, null);
        String title = preferences.getString(NOTIFICATION_TITLE_KEY, null);
        String text = preferences.getString(NOTIFICATION_TEXT_KEY, null);
        String ticker = preferences.getString(NOTIFICATION_TICKER_KEY, null);
        String url = preferences.getString(NOTIFICATION_URL_KEY, null);
        // The default is fifteen minutes expressed in seconds, 900, the same value saveToStorage
        // writes for a null interval.
        long interval = getInterval(TimeUnit.MINUTES.toSeconds(15));
        String redirectHandler = preferences.getString(NOTIFICATION_REDIRECT_HANDLER, null);

        return new QuinoaNotification(id, title, text, ticker, url, interval, redirectHandler);
    }

    /**
     * Gets the currently configured notification interval
     * @param defaultValue Default interval to return if not configured
     * @return Configured notification interval, or defaultValue if not configured
     */
    public long getInterval(long defaultValue) {
        return preferences.getLong(NOTIFICATION_INTERVAL_KEY, defaultValue);
    }

    private void saveToStorage(QuinoaNotification notification) {
        preferences.edit()
                .putString(NOTIFICATION_ID_KEY, TextUtils.isEmpty(notification.getId())
                        ? DEFAULT_NOTIFICATION_ID : notification.getId())
                .putString(NOTIFICATION_TITLE_KEY, notification.getTitle())
                .putString(NOTIFICATION_TEXT_KEY, notification.getText())
                .putString(NOTIFICATION_TICKER_KEY, notification.getTicker())
                .putString(NOTIFICATION_URL_KEY, notification.getUrl())
                .putLong(NOTIFICATION_INTERVAL_KEY, notification.getInterval() == null
                        ? TimeUnit.MINUTES.toSeconds(15) : notification.getInterval())
                .putString(NOTIFICATION_REDIRECT_HANDLER, notification.getRedirectHandler())
                .apply();
    }
}
