/*
 * Immutable value object carrying the id of a clicked notification; equality, hashing and toString
 * all derive from that one id.
 */
package com.talvato.android.quinoa.lib.notifications.external;

/**
 * Meta data about a notification click
 */

public class NotificationClickData {
    private final String notificationId;

    public NotificationClickData(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationClickData)) return false;

        NotificationClickData that = (NotificationClickData) o;

        // Null-safe comparison: two instances whose ids are both null are equal, and such
        // instances hash to 0, consistent with hashCode.
        return notificationId != null ? notificationId.equals(that.notificationId) : that.notificationId == null;
    }

    @Override
    public int hashCode() {
        return notificationId != null ? notificationId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "NotificationClickData{" +
                "notificationId='" + notificationId + '\'' +
                '}';
    }
}
