package com.talvato.android.quinoa.lib.testing;

import android.widget.Toast;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.notifications.NotificationHelper;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;

/**
 * This class provides a set of steps for testing the survey notifications functionality: it
 * triggers a configuration download and then an instant notification availability check.
 *
 */
public class SurveyNotificationTesting extends TestingFeature {

    /**
     * One minute, 60,000 ms.
     */
    static final long TESTING_INTERVAL_MS = TimeConstants.MINUTE.numMs();
    /**
     * Shared with PersonalizedPlacesIdentificationVerification, so the two features overwrite each
     * other's notification.
     */
    private static final int NOTIFICATION_ID = 889;

    private final QuinoaContext quinoaContext;
    private final PeriodicServiceScheduler periodicServiceScheduler;

    public SurveyNotificationTesting(QuinoaContext quinoaContext, PeriodicServiceScheduler periodicServiceScheduler,
                                     TestingConstraint... testingConstraints) {
        super(testingConstraints);
        this.quinoaContext = quinoaContext;
        this.periodicServiceScheduler = periodicServiceScheduler;
    }

    /**
     * Only starts the config download, tagged SURVEY. The availability check is a separate step in
     * scheduleNewNotificationCheckerAlarm.
     */
    @Override
    protected void proceed() {
        triggerInstantConfigurationDownload();
    }

    /**
     * Triggers an instant notification availability check and tells the user that the survey
     * notification should appear soon.
     */
    public void scheduleNewNotificationCheckerAlarm() {
        periodicServiceScheduler.triggerInstantNotificationAvailabilityChecking(true);
        showToast("Survey notification should be shown soon");
    }

    public void showConfigDownloadFailedNotification() {
        NotificationHelper.showNotification(quinoaContext, NOTIFICATION_ID, "Survey notification",
                "Failed to download config", false, Sense360Testing.TESTING_NOTIFY_CHANNEL_ID);
    }

    private void triggerInstantConfigurationDownload() {
        periodicServiceScheduler.triggerInstantConfigDownloading(TestingFeatureType.SURVEY);
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    private void showToast(String text) {
        Toast.makeText(quinoaContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

}
