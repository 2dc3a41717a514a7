/*
 * Decides whether visits flagged NA should be skipped, using the "skip" boolean in the
 * VISIT_NA_CHECK general section of the configuration held by ConfigProvider.
 * shouldSkipVisitNaCheck asks loadConfig for that section. loadConfig walks from the status result
 * to the sensor settings to the general-section lookup, stopping with null at any missing link.
 * getConfigSettingsStatusResult is the only place that touches the provider, so tests can override
 * it. The three EXTRA constants are public key strings that this class does not use itself.
 */
package com.talvato.android.quinoa.lib.visit;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

public class VisitUtils {
    public static final String EXTRA_DETECT_TYPE = "extra_detect_type";
    public static final String EXTRA_REGISTER_VISIT_TYPE = "extra_visit_type";
    public static final String EXTRA_ALARM_INTERVAL_MS = "extra_alarm_interval";
    private static final Tracer TRACER = new Tracer(VisitUtils.class.getSimpleName());

    /**
     * Util method to check if we should skip a NA visit or process it
     *
     * @return true if we should skip the NA visit
     */
    /* package */ boolean shouldSkipVisitNaCheck() {

        final GeneralConfigSection generalConfigSection = loadConfig();

        if (generalConfigSection != null) {

            // The value is boxed, so a section without a "skip" entry can be told apart from an
            // explicit false.
            final Boolean result = generalConfigSection.getBooleanValue("skip");

            if (null != result) {
                return result;
            }
        }
        // A missing status result, settings, section or key, or a failed load, all lead here, so
        // the visit is processed by default.
        return false;
    }

    @Nullable
    private GeneralConfigSection loadConfig() {
        try {
            final ConfigSettingsStatusResult configSettingsStatusResult = getConfigSettingsStatusResult();
            if (configSettingsStatusResult != null) {
                final SensorConfigSettings sensorConfigSettings = configSettingsStatusResult.getSensorConfigSettings();
                if (sensorConfigSettings != null && sensorConfigSettings.getGeneralSections() != null) {
                    // The section is looked up by the string form of VISIT_NA_CHECK; an absent
                    // entry gives null to the caller.
                    return sensorConfigSettings.getGeneralSections().get(GeneralConfigType.VISIT_NA_CHECK.toString());
                }
            }
        } catch (AssertionError e) {
            // An AssertionError raised while reading the configuration is traced and treated as
            // "no section", so the caller falls back to not skipping.
            TRACER.traceError(new Exception(e));
        }

        return null;
    }

    @VisibleForTesting
    /* package */ ConfigSettingsStatusResult getConfigSettingsStatusResult() {
        return ConfigProvider.INSTANCE.getConfigSettingsStatusResult();
    }
}
