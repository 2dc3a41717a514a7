/*
 * Records one action taken on a notification: the notification id, an action id and a timestamp in
 * milliseconds. NotificationRefresherTask creates one for each refresh and hands it to
 * QuinoaNotificationEventsManager. The Gson names fix the JSON keys notification_id, action_id and
 * timestamp. Being Parcelable lets the event be passed in Intents and Bundles. writeToParcel and
 * the Parcel constructor must keep the same order: string, int, long.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuinoaNotificationEvent implements Parcelable {

    @SerializedName("notification_id")
    private String notificationId;
    @SerializedName("action_id")
    private int actionId;
    @SerializedName("timestamp")
    private long eventTimestamp;

    public QuinoaNotificationEvent(String notificationId, int actionId, long eventTimestamp) {
        this.notificationId = notificationId;
        this.actionId = actionId;
        this.eventTimestamp = eventTimestamp;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the values.
     */
    protected QuinoaNotificationEvent(Parcel in) {
        notificationId = in.readString();
        actionId = in.readInt();
        eventTimestamp = in.readLong();
    }

    public String getTag() {
        // For id "n1", action 2 and timestamp 1500 the tag is "n1_2_1500". A null id gives the
        // text "null" as the first part.
        return notificationId + "_" + actionId + "_" + eventTimestamp;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public int getActionId() {
        return actionId;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, unlike QuinoaNotification's instanceof, so an instance of a subclass
        // never equals a plain event.
        if (o == null || getClass() != o.getClass()) return false;

        QuinoaNotificationEvent tuple = (QuinoaNotificationEvent) o;

        if (actionId != tuple.actionId) return false;
        if (eventTimestamp != tuple.eventTimestamp) return false;
        return notificationId != null ? notificationId.equals(tuple.notificationId) : tuple.notificationId == null;
    }

    @Override
    public int hashCode() {
        int result = notificationId != null ? notificationId.hashCode() : 0;
        result = 31 * result + actionId;
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves.
        result = 31 * result + (int) (eventTimestamp ^ (eventTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "QuinoaNotificationEvent{" +
                "notificationId='" + getNotificationId() + '\'' +
                ", actionId=" + getActionId() +
                ", eventTimestamp=" + getEventTimestamp() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getNotificationId());
        dest.writeInt(getActionId());
        dest.writeLong(getEventTimestamp());
    }

    /**
     * Parcelable needs this static CREATOR to rebuild events and arrays of events from a Parcel.
     */
    public static final Creator<QuinoaNotificationEvent> CREATOR = new Creator<QuinoaNotificationEvent>() {
        @Override
        public QuinoaNotificationEvent createFromParcel(Parcel in) {
            return new QuinoaNotificationEvent(in);
        }

        @Override
        public QuinoaNotificationEvent[] newArray(int size) {
            return new QuinoaNotificationEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and two numbers, with no file
        // descriptors.
        return 0;
    }
}
