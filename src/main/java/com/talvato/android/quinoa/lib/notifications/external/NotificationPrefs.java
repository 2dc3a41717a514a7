/*
 * Holds a user's notification channel choice, which Gson maps to JSON under channel_id; equality
 * and hashing depend on the channel id alone.
 */
package com.talvato.android.quinoa.lib.notifications.external;

import com.google.gson.annotations.SerializedName;

/**
 * User notification preferences
 */

public class NotificationPrefs {
    /**
     * Sentinel for unusable preferences; because equals compares only channelId, any instance
     * whose channel id is the string invalid equals it.
     */
    public static final NotificationPrefs INVALID_NOTIFICATION_PREFS = new NotificationPrefs("invalid");
    @SerializedName("channel_id")
    private String channelId;

    /**
     * The no-argument constructor lets Gson create instances before it fills in channelId.
     */
    public NotificationPrefs() {

    }

    public NotificationPrefs(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public int hashCode() {
        return channelId != null ? channelId.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationPrefs)) return false;

        NotificationPrefs that = (NotificationPrefs) o;

        return channelId != null ? channelId.equals(that.channelId) : that.channelId == null;
    }

    @Override
    public String toString() {
        return "NotificationPrefs{" +
                "channelId='" + channelId + '\'' +
                '}';
    }
}
