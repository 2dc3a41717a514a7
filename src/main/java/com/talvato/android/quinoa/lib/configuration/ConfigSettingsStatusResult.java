/*
 * Immutable record of one configuration load or download: its status, the sensor settings if there
 * are any, and an optional flag saying whether the SDK is active. The shorter constructors fill
 * the missing parts with null.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

public class ConfigSettingsStatusResult {

    /**
     * Under Gson, the JSON key names come from these annotations, so changing them changes the
     * stored file format.
     */
    @SerializedName("mSensorConfigSettings")
    private final SensorConfigSettings sensorConfigSettings;

    @SerializedName("mStatus")
    private final ConfigSettingsStatus status;

    /**
     * Null means the source gave no value; only the three-argument constructor can set it.
     */
    @SerializedName("mIsSdkActive")
    private final Boolean isSdkActive;

    public ConfigSettingsStatusResult(ConfigSettingsStatus status) {
        this(status, null, null);
    }

    public ConfigSettingsStatusResult(ConfigSettingsStatus status, SensorConfigSettings sensorConfigSettings) {
        this(status, sensorConfigSettings, null);
    }

    public ConfigSettingsStatusResult(ConfigSettingsStatus status,
                                      SensorConfigSettings sensorConfigSettings,
                                      Boolean isSdkActive) {
        this.sensorConfigSettings = sensorConfigSettings;
        this.status = status;
        this.isSdkActive = isSdkActive;
    }

    @Nullable
    public SensorConfigSettings getSensorConfigSettings() {
        return sensorConfigSettings;
    }

    public ConfigSettingsStatus getStatus() {
        return status;
    }

    /**
     * Checked together with isSdkActive by ConfigSettingsLoader.updateIsValid, where a missing
     * value counts as active.
     */
    public boolean hasSdkActiveValue() {
        return isSdkActive != null;
    }

    public boolean isSdkActive() {
        // Callers must check hasSdkActiveValue() first
        return isSdkActive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigSettingsStatusResult)) return false;

        ConfigSettingsStatusResult that = (ConfigSettingsStatusResult) o;

        // Equality and the hash use only status and settings. isSdkActive takes no part, so two
        // results that differ only in that flag are equal.
        if (status != that.status) return false;
        return !(sensorConfigSettings != null
                ? !sensorConfigSettings.equals(that.sensorConfigSettings)
                : that.sensorConfigSettings != null);
    }

    @Override
    public int hashCode() {
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (sensorConfigSettings != null
                ? (sensorConfigSettings.hashCode())
                : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigSettingsStatusResult{" +
                "status=" + status +
                ", sensorConfigSettings=" + sensorConfigSettings +
                ", isSdkActive=" + isSdkActive +
                '}';
    }
}
