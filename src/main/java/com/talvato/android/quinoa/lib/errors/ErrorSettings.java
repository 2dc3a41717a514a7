/*
 * Looks up the error level from the error uploading section of the current config. getLevel asks
 * the config provider for its status result, walks to the sensor config settings and their general
 * sections, takes the section keyed by the ERROR_UPLOADING type's string form and reads its level
 * string, which ErrorLevel.getByName then maps to a level. A null at any step hands a null name to
 * getByName.
 */
package com.talvato.android.quinoa.lib.errors;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

/**
 * Requests the error level from the config provider
 */

public class ErrorSettings {
    private ConfigFileReader configFileReader;

    public ErrorSettings(ConfigFileReader configFileReader) {
        this.configFileReader = configFileReader;
    }

    public ErrorLevel getLevel(QuinoaContext quinoaContext) {
        return ErrorLevel.getByName(loadLevel(quinoaContext));
    }

    @Nullable
    private String loadLevel(QuinoaContext quinoaContext) {
        String level = null;

        GeneralConfigSection errorUploadingSection = loadConfig(quinoaContext);
        if(errorUploadingSection != null) {
            level = errorUploadingSection.getStringValue("level");
        }

        return level;
    }

    @Nullable
    private GeneralConfigSection loadConfig(QuinoaContext quinoaContext) {
        final GeneralConfigSection config;
        final ConfigSettingsStatusResult configSettingsStatusResult = getConfigSettingsStatusResult();

        if (configSettingsStatusResult == null) {
            config = null;
        } else {
            final SensorConfigSettings sensorConfigSettings = configSettingsStatusResult.getSensorConfigSettings();
            if (sensorConfigSettings == null || sensorConfigSettings.getGeneralSections() == null) {
                config = null;
            } else {
                // The general sections map is keyed by the enum's toString value, so the lookup
                // gives null when that key is absent.
                config = sensorConfigSettings.getGeneralSections().get(GeneralConfigType.ERROR_UPLOADING.toString());
            }
        }
        return config;
    }

    /**
     * Package-visible so tests can override it instead of reaching the shared ConfigProvider
     * instance.
     */
    @VisibleForTesting
    ConfigSettingsStatusResult getConfigSettingsStatusResult() {
        return ConfigProvider.INSTANCE.getConfigSettingsStatusResult();
    }
}
