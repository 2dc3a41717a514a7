/*
 * Bundles a ConfigSettingsStatusResult with the notification that came with it, and forwards
 * status, settings and SDK-active queries to the wrapped result. ConfigSettingsLoader uses these
 * queries to decide whether to apply an update, then saves the notification and the wrapped
 * result.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;

/**
 * Class encapsulating a downloaded configuration and optional notification
 */
public class ConfigUpdate {

    private final ConfigSettingsStatusResult configSettingsStatusResult;
    private final QuinoaNotification notification;

    /**
     * The constructors are package-private; the one-argument form leaves the notification null.
     */
    ConfigUpdate(final ConfigSettingsStatusResult configSettingsStatusResult, final QuinoaNotification notification) {
        this.configSettingsStatusResult = configSettingsStatusResult;
        this.notification = notification;
    }

    ConfigUpdate(final ConfigSettingsStatusResult configSettingsStatusResult) {
        this(configSettingsStatusResult, null);
    }

    public QuinoaNotification getNotification() {
        return notification;
    }

    public ConfigSettingsStatus getStatus() {
        return this.configSettingsStatusResult.getStatus();
    }

    public boolean hasSdkActiveValue() {
        return this.configSettingsStatusResult.hasSdkActiveValue();
    }

    public boolean isSdkActive() {
        return this.configSettingsStatusResult.isSdkActive();
    }

    /**
     * True when the update carries no sensor config settings
     */
    public boolean loggingDeviceInfoOnly() {
        // ConfigSettingsLoader.updateIsValid rejects any update for which this is true.
        return getSensorConfigSettings() == null;
    }

    public SensorConfigSettings getSensorConfigSettings() {
        return this.configSettingsStatusResult.getSensorConfigSettings();
    }

    public ConfigSettingsStatusResult getConfigSettingsStatusResult() {
        return configSettingsStatusResult;
    }
}
