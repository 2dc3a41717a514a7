/*
 * Serves configuration values to the rest of the library from a settings file that is read once
 * and then cached in a process-wide singleton. The first lookup resolves the file path through
 * ConfigSettingsLoader, reads it with ConfigFileReader and keeps the resulting
 * ConfigSettingsStatusResult; later lookups reuse it until refreshConfig clears it and loads it
 * again. A value lookup goes from the settings to a named general or data-collection section, then
 * to a key whose getter is chosen by the class of the default value. Every miss along that path
 * returns the caller's default. All public methods lock on INSTANCE.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Sense360Internal;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

import java.io.File;
import java.util.Map;

public class ConfigProvider {

    /**
     * Shared instance built with the private constructor, so its context and file reader are
     * created lazily on first use.
     */
    public static final ConfigProvider INSTANCE = new ConfigProvider();

    private static final Tracer TRACER = new Tracer("ConfigProvider");

    private QuinoaContext quinoaContext;

    private ConfigFileReader configFileReader;

    private ConfigProvider() {
    }

    /**
     * Lets tests inject the context and the reader; such instances still lock on INSTANCE, not on
     * themselves.
     */
    @VisibleForTesting
    ConfigProvider(QuinoaContext quinoaContext, ConfigFileReader configFileReader) {
        this.quinoaContext = quinoaContext;
        this.configFileReader = configFileReader;
    }

    /**
     * Cached load result. Null means the file has not been read yet or the last read produced
     * null, and in either case the next lookup reads the file again.
     */
    private ConfigSettingsStatusResult configSettingsStatusResult;

    public int getConfigId() {
        synchronized (INSTANCE) {
            final SensorConfigSettings sensorConfigSettings = getSensorConfigSettings();

            // -1 stands for no loaded settings.
            return sensorConfigSettings != null ? sensorConfigSettings.getConfigId() : -1;
        }
    }

    public <T> T getGeneralConfigValue(@NonNull final GeneralConfigType configType, @NonNull final String key, @NonNull final T defaultValue) {
        synchronized (INSTANCE) {
            return getGeneralConfigValue(getSensorConfigSettings(), configType, key, defaultValue);
        }
    }

    /**
     * Takes the settings as an argument so that a settings object other than the cached one, such
     * as a freshly downloaded update, can be queried with the same fallback rules. A null settings
     * object, a null section map or an absent section all yield defaultValue.
     */
    public <T> T getGeneralConfigValue(final SensorConfigSettings sensorConfigSettings, @NonNull final GeneralConfigType configType, @NonNull final String key, @NonNull final T defaultValue) {
        synchronized (INSTANCE) {
            if (sensorConfigSettings == null || sensorConfigSettings.getGeneralSections() == null) {
                return defaultValue;
            }

            final Map<String, GeneralConfigSection> generalConfigSectionMap = sensorConfigSettings.getGeneralSections();
            // Sections are keyed by the enum's toString() form, so renaming a GeneralConfigType
            // constant changes which section it finds.
            final GeneralConfigSection generalConfigSection = generalConfigSectionMap.get(configType.toString());

            if (generalConfigSection == null) {
                return defaultValue;
            }

            return getConfigSectionValue(generalConfigSection, key, defaultValue);
        }
    }

    public <T> T getDataCollectionConfigValue(@NonNull final DataCollectionConfigType configType, @NonNull final String key, @NonNull final T defaultValue) {
        synchronized (INSTANCE) {
            return getDataCollectionConfigValue(getSensorConfigSettings(), configType, key, defaultValue);
        }
    }

    /**
     * Same lookup as the general variant, but over the data-collection section map, with the
     * default returned at every missing step.
     */
    public <T> T getDataCollectionConfigValue(final SensorConfigSettings sensorConfigSettings, @NonNull final DataCollectionConfigType configType, @NonNull final String key, @NonNull final T defaultValue) {
        synchronized (INSTANCE) {
            if (sensorConfigSettings == null || sensorConfigSettings.getDataCollectionSections() == null) {
                return defaultValue;
            }

            final Map<String, DataCollectionConfigSection> dataCollectionConfigSectionMap = sensorConfigSettings.getDataCollectionSections();
            final DataCollectionConfigSection dataCollectionConfigSection = dataCollectionConfigSectionMap.get(configType.toString());

            if (dataCollectionConfigSection == null) {
                return defaultValue;
            }

            return getConfigSectionValue(dataCollectionConfigSection, key, defaultValue);
        }
    }

    public <T> T getConfigSectionValue(@NonNull final ConfigSection configSection, @NonNull final String key, @NonNull final T defaultValue) {
        synchronized (INSTANCE) {
            // Null here covers both an absent key and a value the typed getter could not convert.
            // For example, key "interval" holding true with a default of 60 makes getIntegerValue
            // fail its Number cast and return null.
            final T value = getValueByType(configSection, key, defaultValue);

            // Fall back to the default when the key is missing or has the wrong type
            if (value == null) {
                TRACER.traceWarning("Missing '" + key + "' value in config section");
                return defaultValue;
            }

            return value;
        }
    }

    /**
     * Not synchronized itself, but every caller already holds the INSTANCE lock, and Java lets the
     * same thread take that lock again in the nested call.
     */
    private SensorConfigSettings getSensorConfigSettings() {
        final ConfigSettingsStatusResult result = getConfigSettingsStatusResult();

        if (result == null) {
            return null;
        }

        return result.getSensorConfigSettings();
    }

    public ConfigSettingsStatusResult getConfigSettingsStatusResult() {
        synchronized (INSTANCE) {
            // The path is resolved on each load, so in mock-location mode the fast config file is
            // regenerated every time this branch runs.
            if (this.configSettingsStatusResult == null) {
                final File configFile = ConfigSettingsLoader.getConfigFilePath(getQuinoaContext());

                this.configSettingsStatusResult = getConfigFileReader().loadFromJson(configFile);
            }
        }

        return this.configSettingsStatusResult;
    }

    /**
     * Chooses the typed getter from the runtime class of defaultValue: a String default reads
     * getStringValue, a Boolean reads getBooleanValue, an Integer reads getIntegerValue and a Long
     * reads getLongValue. A default of any other type, such as Float or Double, is traced as an
     * error and returned as is without reading the section.
     */
    private <T> T getValueByType(ConfigSection configSection, String key, T defaultValue) {
        final T value;

        if (defaultValue instanceof String) {
            value = (T) configSection.getStringValue(key);
        } else if (defaultValue instanceof Boolean) {
            value = (T) configSection.getBooleanValue(key);
        } else if (defaultValue instanceof Integer) {
            value = (T) configSection.getIntegerValue(key);
        } else if (defaultValue instanceof Long) {
            value = (T) configSection.getLongValue(key);
        } else {
            TRACER.traceError(new IllegalArgumentException("Unsupported type of " + defaultValue));
            value = defaultValue;
        }

        return value;
    }

    /**
     * Built from the application context held by Sense360Internal, but only when no context was
     * injected.
     */
    private QuinoaContext getQuinoaContext() {
        if (this.quinoaContext == null) {
            this.quinoaContext = new QuinoaContext(Sense360Internal.getApplicationContext());
        }

        return this.quinoaContext;
    }

    private ConfigFileReader getConfigFileReader() {
        if (configFileReader == null) {
            this.configFileReader = new ConfigFileReader();
        }

        return configFileReader;
    }

    /**
     * Clearing and reloading happen under one hold of the INSTANCE lock, so other synchronized
     * lookups wait until the new result is cached.
     */
    public void refreshConfig() {
        synchronized (INSTANCE) {
            configSettingsStatusResult = null;

            // Reload the file
            getConfigSettingsStatusResult();
        }
    }
}
