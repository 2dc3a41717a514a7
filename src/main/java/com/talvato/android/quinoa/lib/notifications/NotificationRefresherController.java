/*
 * Keeps a count of notification refreshes in the default SharedPreferences and compares it with
 * the "maxRefreshes" value from the NOTIFICATION config. NotificationRefresherTask checks
 * exhaustedRefreshes before it sends and calls incrementCurrentRefreshes after.
 * restartRefreshCounter sets the count back to zero.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

public class NotificationRefresherController {

    /**
     * When maxRefreshes is not configured the limit is 0, so exhaustedRefreshes is true even at a
     * count of 0 and no refresh is sent.
     */
    static final int DEFAULT_MAX_REFRESHES = 0;
    static final int DEFAULT_REFRESH_INTERVAL_HOURS = -1;

    static final String CURRENT_REFRESHES_KEY = "current_notification_refreshes";

    private static final String TAG = NotificationRefresherController.class.getSimpleName();
    private static final Tracer TRACER = new Tracer(TAG);

    private QuinoaContext quinoaContext;
    private ConfigProvider configProvider;

    public NotificationRefresherController(QuinoaContext quinoaContext, ConfigProvider configProvider) {
        this.quinoaContext = quinoaContext;
        this.configProvider = configProvider;
    }

    void incrementCurrentRefreshes() {
        // A missing key reads as 0, so the first increment stores 1.
        int newRefreshCount = getCurrentRefreshes() + 1;
        setCurrentRefreshes(newRefreshCount);
    }

    boolean exhaustedRefreshes() {
        // With maxRefreshes 3, counts 0, 1 and 2 allow a refresh and count 3 stops it.
        return getCurrentRefreshes() >= getMaxRefreshes();
    }

    void restartRefreshCounter() {
        TRACER.trace("Restarting counter.");
        setCurrentRefreshes(0);
    }

    private int getCurrentRefreshes() {
        SharedPreferences preferences = quinoaContext.getDefaultSharedPreferences();
        return preferences.getInt(CURRENT_REFRESHES_KEY, 0);
    }

    private void setCurrentRefreshes(int value) {
        SharedPreferences preferences = quinoaContext.getDefaultSharedPreferences();
        preferences.edit().putInt(CURRENT_REFRESHES_KEY, value).apply();
    }

    private int getMaxRefreshes() {
        return configProvider.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "maxRefreshes", DEFAULT_MAX_REFRESHES);
    }

}
