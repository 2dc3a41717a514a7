package com.talvato.android.quinoa.lib.testing;

import android.content.Context;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsLoader;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;

/**
 * This class holds methods that can be used to trigger different kind of actions.
 *
 */
public final class Sense360Triggers {

    private Sense360Triggers() {
    }

    public static void triggerInstantEventAnnotating(Context context) {
        // Passes false, whereas the data collection verification passes true when it finishes.
        createPeriodicServiceScheduler(new QuinoaContext(context)).triggerInstantVisitAnnotating(false);
    }

    public static void triggerInstantEventUploading(Context context) {
        createPeriodicServiceScheduler(new QuinoaContext(context)).triggerInstantEventUploading(false, true);
    }

    public static void triggerInstantHeartbeat(Context context) {
        createPeriodicServiceScheduler(new QuinoaContext(context)).triggerInstantHeartbeat();
    }

    public static void triggerInstantConfigDownload(Context context) {
        // A null feature type marks this download as untagged by any testing feature.
        createPeriodicServiceScheduler(new QuinoaContext(context)).triggerInstantConfigDownloading(null);
    }

    /**
     * Triggers Personalized Places Identification feature.
     *
     * @param context       context
     * @param homeLatitude  home latitude or 0.0 if none
     * @param homeLongitude home longitude or 0.0 if none
     * @param workLatitude  work latitude or 0.0 if none
     * @param workLongitude work longitude or 0.0 if none
     */
    public static void triggerInstantPersonalizedPlacesIdentifier(Context context, double homeLatitude, double homeLongitude,
                                                                  double workLatitude, double workLongitude) {
        // Goes through the verification feature and its testing constraints rather than calling
        // the scheduler directly.
        Sense360Testing.verifyPersonalizedPlacesIdentification(context, homeLatitude, homeLongitude, workLatitude, workLongitude);
    }

    /**
     * Returns the raw JSON text of the config file stored for this context.
     */
    public static String getConfigString(Context context) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        ConfigFileReader configFileReader = new ConfigFileReader();
        return configFileReader.loadJsonString(ConfigSettingsLoader.getConfigFilePath(quinoaContext));
    }

    private static PeriodicServiceScheduler createPeriodicServiceScheduler(QuinoaContext quinoaContext) {
        return PeriodicServiceSchedulerBuilder.build(quinoaContext);
    }
}
