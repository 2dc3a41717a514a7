/*
 * Handles the broadcast sent after a configuration download. It refreshes ConfigProvider on each
 * broadcast and logs the outcome. When the intent carries a testing feature, it hands the result
 * to the survey or data-collection testing helper. The helpers come from package-visible factory
 * methods so that tests can replace them.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.BaseReceiver;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.testing.SurveyNotificationTesting;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;

public class ConfigDownloadedReceiver extends BaseReceiver {
    /**
     * Key that ConfigDownloadTask uses for the boolean outcome of the download.
     */
    public static final String EXTRA_SUCCESS = "extra_success";

    private static final String TAG = "ConfigDownloadedReceiver";

    public ConfigDownloadedReceiver() {
        super(TAG);
    }

    @Override
    public void receive(Context context, @NonNull Intent intent) {
        QuinoaContext quinoaContext = new QuinoaContext(context.getApplicationContext());
        // An intent without this extra is treated as a failed download.
        boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);

        // The provider is refreshed before any testing action, on failure as well as on success.
        ConfigProvider.INSTANCE.refreshConfig();
        tracer.trace("Config downloading completed with success: " + success);
        // Regular downloads carry no testing feature, so for them the receiver stops after the
        // refresh.
        if (intent.hasExtra("extra_testing_feature")) {
            postConfigDownloadAction(quinoaContext, (TestingFeatureType) intent.getSerializableExtra("extra_testing_feature"), success);
        }
    }

    private void postConfigDownloadAction(QuinoaContext context, TestingFeatureType testingFeatureType, boolean success) {
        switch (testingFeatureType) {
            // For a survey test, success schedules the notification checker alarm and failure
            // shows a notification that the download failed.
            case SURVEY:
                final SurveyNotificationTesting surveyNotificationTesting = getSurveyNotificationTesting(context);
                if (success) {
                    surveyNotificationTesting.scheduleNewNotificationCheckerAlarm();
                } else {
                    surveyNotificationTesting.showConfigDownloadFailedNotification();
                }
                break;
            // For a data-collection test, success starts location pulling and failure shows a
            // "Failed to download config" notification.
            case DATA_COLLECTION:
                final DataCollectionVerification dataCollectionVerification = getDataCollectionVerification(context);
                if (success) {
                    dataCollectionVerification.triggerLocationPulling();
                } else {
                    dataCollectionVerification.showNotification("Failed to download config", false);
                }
                break;
            // Any other feature value is only logged as a warning.
            default:
                tracer.traceWarning("Undefined testing feature: " + testingFeatureType);
                break;
        }
    }

    @VisibleForTesting
    SurveyNotificationTesting getSurveyNotificationTesting(QuinoaContext context) {
        // A new scheduler and helper are built on each call, so no state carries over between
        // broadcasts.
        final PeriodicServiceScheduler periodicServiceScheduler = PeriodicServiceSchedulerBuilder.build(context);
        return new SurveyNotificationTesting(context, periodicServiceScheduler);
    }

    @VisibleForTesting
    DataCollectionVerification getDataCollectionVerification(QuinoaContext context) {
        return DataCollectionVerificationBuilder.build(context);
    }
}
