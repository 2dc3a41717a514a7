/*
 * Thrown by NotificationPrefsValidator with a message naming the problem.
 */
package com.talvato.android.quinoa.lib.notifications.external;

public class InvalidNotificationPrefsException extends Exception {
    public InvalidNotificationPrefsException(String message) {
        super(message);
    }
}
