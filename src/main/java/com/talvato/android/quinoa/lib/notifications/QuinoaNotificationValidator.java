package com.talvato.android.quinoa.lib.notifications;

import android.text.TextUtils;

/**
 * Validates new notification configuration settings
 */

public class QuinoaNotificationValidator {

    /**
     * Checks the notification configuration contains required data to be shown
     * @param notification Notification configuration
     * @return Whether the configuration is valid and the notification is able to be shown
     */
    public boolean isValidToShow(QuinoaNotification notification) {
        // The interval is not required here. isValid adds that check before a notification is
        // saved.
        return (notification != null
                && stringIsValid(notification.getId())
                && stringIsValid(notification.getTitle())
                && stringIsValid(notification.getText())
                && stringIsValid(notification.getTicker())
                && stringIsValid(notification.getUrl())
                && stringIsValid(notification.getRedirectHandler()));
    }

    /**
     * Rejects null, the empty string and the literal text "null".
     */
    public boolean stringIsValid(String string) {
        return !(TextUtils.isEmpty(string) ||
                "null".equals(string));
    }

    /**
     * Performs full validation on the notification configuration
     * @param notification Notification configuration
     * @return Whether the configuration is valid and the notification is able to be shown
     */
    public boolean isValid(QuinoaNotification notification) {
        // isValidToShow has already rejected null, so getInterval() is never called on a null
        // notification.
        return isValidToShow(notification)
                && notification.getInterval() != null;
    }
}
