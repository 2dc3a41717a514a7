/*
 * Wraps one section of the parsed configuration as an untyped key-to-value map and offers typed
 * reads over it. The typed getters fetch the raw value by key and convert it by a cast or by
 * toString. A missing key or a failed cast returns null, and cast failures are traced. The
 * Unwrapped variants turn that null into a RuntimeException naming the key, and nested sections
 * are wrapped in new ConfigSection objects over the inner maps.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigSection {

    private static final Tracer TRACER = new Tracer("ConfigSection");

    /**
     * Gson reads and writes this map under the JSON key mConfigSettings, so that string, not the
     * field name, fixes the stored format.
     */
    @SerializedName("mConfigSettings")
    private final Map<String, Object> configSettings;

    public ConfigSection(Map<String, Object> configSettings) {
        this.configSettings = configSettings;
    }

    /**
     * The raw value must be a list of maps. A non-list, or any element that is not a map, throws
     * inside the try, and the whole call then returns null, discarding any sections already built.
     * An empty list gives an empty result.
     */
    @Nullable
    public List<ConfigSection> getConfigSections(String key) {
        final Object rawValue = this.configSettings.get(key);

        if (rawValue != null) {
            List<ConfigSection> newValues = new ArrayList<>();

            try {
                List<Map<String, Object>> configValues = (List<Map<String, Object>>) rawValue;

                for (Map<String, Object> item : configValues) {
                    newValues.add(new ConfigSection(item));
                }

                return newValues;
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    @Nullable
    public List<ConfigSection> getConfigSectionsUnwrapped(String key) {
        return unwrapOptional(key, getConfigSections(key));
    }

    @Nullable
    public ConfigSection getConfigSection(String key) {
        // A value that is not a map fails the cast; the failure is traced and the method returns
        // null.
        if (this.configSettings.get(key) != null) {

            try {
                Map<String, Object> configSettings = (Map<String, Object>) this.configSettings.get(key);

                return new ConfigSection(configSettings);
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }

        return null;
    }

    @Nullable
    public Long getLongValue(String key) {
        final Object rawValue = this.configSettings.get(key);

        if (rawValue != null) {

            try {
                // Only a Double passes this cast, so an Integer or Long stored here is traced and
                // gives null. A fractional value is truncated toward zero, e.g. 2.9 becomes 2.
                return (long) (double) (Double) rawValue;
            } catch (Exception e) {
                // rawValue not a double
                TRACER.traceError(e);
            }
        }

        return null;
    }

    @Nullable
    public Boolean getBooleanValue(String key) {
        final Object rawValue = this.configSettings.get(key);

        if (rawValue != null) {

            try {
                return (Boolean) rawValue;
            } catch (Exception e) {
                // rawValue not a boolean
                TRACER.traceError(e);
            }
        }

        return null;
    }

    public Boolean getBooleanValueUnwrapped(String key) {
        return unwrapOptional(key, getBooleanValue(key));
    }

    @Nullable
    public Float getFloatValue(String key) {
        final Object rawValue = this.configSettings.get(key);

        if (rawValue != null) {

            try {
                // Same Double-only rule as getLongValue, narrowed to float.
                return (float) (double) (Double) rawValue;
            } catch (Exception e) {
                // rawValue not a double
                TRACER.traceError(e);
            }
        }

        return null;
    }

    @Nullable
    public Integer getIntegerValue(String key) {
        final Object rawValue = this.configSettings.get(key);

        if (rawValue != null) {

            try {
                // Accepts any Number and truncates it, e.g. a stored 3.7 becomes 3. A string such
                // as "3" fails the cast and gives null.
                return ((Number) rawValue).intValue();
            } catch (Exception e) {
                // rawValue not a number
                TRACER.traceError(e);
            }
        }

        return null;
    }

    public String getStringValueUnwrapped(String key) {
        return unwrapOptional(key, getStringValue(key));
    }

    @Nullable
    public String getStringValue(String key) {
        final Object rawValue = this.configSettings.get(key);

        if (rawValue != null) {
            // Any non-null value converts, so a number or a boolean comes back as its toString()
            // text, e.g. true becomes "true" and 5.0 becomes "5.0".
            return rawValue.toString();
        }

        return null;
    }

    @Nullable
    public <T extends Enum<T>> T getEnumValueByName(Class<T> enumType, String key) {
        String enumName = getStringValue(key);

        // Null or empty text gives null. Text that names no constant of enumType makes
        // Enum.valueOf throw IllegalArgumentException, which this method does not catch.
        return TextUtils.isEmpty(enumName) ? null : Enum.valueOf(enumType, enumName);
    }

    /**
     * Backs every Unwrapped getter, so a missing key and a value of the wrong type both surface as
     * the same exception.
     */
    private <T> T unwrapOptional(String key, T configValue) {
        if (configValue == null) {
            throw new RuntimeException("The key: '" + key + "' does not exist in the current config section");
        }

        return configValue;
    }

    public void printValues() {

        for (Map.Entry<String, Object> entry : this.configSettings.entrySet()) {
            TRACER.trace(entry.getKey() + ":" + entry.getValue());
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigSection)) return false;

        ConfigSection that = (ConfigSection) o;

        // Equality and the hash depend only on the map contents.
        return !(configSettings != null ? !configSettings.equals(that.configSettings) : that.configSettings != null);

    }

    @Override
    public int hashCode() {
        return configSettings != null ? configSettings.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConfigSection{" +
                "configSettings=" + configSettings +
                '}';
    }
}
