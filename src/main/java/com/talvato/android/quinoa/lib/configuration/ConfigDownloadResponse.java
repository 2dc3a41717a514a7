/*
 * Gson fills this holder from the configuration endpoint's JSON reply, mapping the "config",
 * "notification" and "is_sdk_active" keys onto three fields that callers read through getters.
 * equals and hashCode use only the sensor config and the notification, while toString prints all
 * three fields.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;

class ConfigDownloadResponse {
    @SerializedName("config")
    private SensorConfigDownloadResponse sensorConfigDownloadResponse;
    @SerializedName("notification")
    private QuinoaNotification notification;
    @SerializedName("is_sdk_active")
    private Boolean isSdkActive;

    public SensorConfigDownloadResponse getSensorConfigDownloadResponse() {
        return sensorConfigDownloadResponse;
    }

    public QuinoaNotification getNotification() {
        return this.notification;
    }

    public Boolean getIsSdkActive() {
        return this.isSdkActive;
    }


    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(!(obj instanceof ConfigDownloadResponse)) {
            return false;
        } else {
            ConfigDownloadResponse other = (ConfigDownloadResponse)obj;
            if(this.sensorConfigDownloadResponse != null ? !this.sensorConfigDownloadResponse.equals(other.sensorConfigDownloadResponse) : other.sensorConfigDownloadResponse != null) {
                return false;
            } else if(this.notification != null ? !this.notification.equals(other.notification) : other.notification != null) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, and the first field is multiplied by 31 before the second is
        // added, so swapping the values changes the result.
        int result = this.sensorConfigDownloadResponse != null?this.sensorConfigDownloadResponse.hashCode():0;
        result = 31 * result + (this.notification != null?this.notification.hashCode():0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigDownloadResponse{sensorConfigDownloadResponse=" + this.sensorConfigDownloadResponse + ", notification=" + this.notification + ", isSdkActive=" + this.isSdkActive + '}';
    }
}
