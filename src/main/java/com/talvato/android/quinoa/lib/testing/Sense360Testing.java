/*
 * Static entry points for testing apps. Each entry wraps the given Context in a QuinoaContext,
 * creates the testing notification channel, then starts a TestingFeature guarded by a list of
 * constraints. The survey and data-collection paths first disable the international shutoff, and
 * the personalized-places path does not. verifyDataCollection turns Play services unavailability,
 * or an IllegalStateException, into a dialog on the calling activity. triggerForegroundService
 * skips the feature flow and starts the travel and arrival service directly with fixed extras.
 */
package com.talvato.android.quinoa.lib.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.notifications.NotificationChannelCreator;
import com.talvato.android.quinoa.lib.testing.constraints.ConnectedToInternet;
import com.talvato.android.quinoa.lib.testing.constraints.ConnectedToWifiAp;
import com.talvato.android.quinoa.lib.testing.constraints.HasProperLibraries;
import com.talvato.android.quinoa.lib.testing.constraints.HasUserId;
import com.talvato.android.quinoa.lib.testing.constraints.LocationServicesEnabled;
import com.talvato.android.quinoa.lib.testing.constraints.MultiProcessProviderRegistered;
import com.talvato.android.quinoa.lib.testing.constraints.SdkStarted;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;
import com.talvato.android.quinoa.lib.testing.constraints.ValidSdkStartResultCode;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.DetectType;
import com.talvato.android.quinoa.lib.visit.TravelAndArrivalForegroundService;
import com.talvato.android.quinoa.lib.visit.VisitType;

/**
 * This class holds methods utilized by different testing apps/applications.
 *
 */
public final class Sense360Testing {

    /**
     * Private, so the class serves only as a holder of static methods.
     */
    private Sense360Testing() {
    }

    /**
     * Seconds used for both the location request expiration and the alarm interval extras in
     * triggerForegroundService.
     */
    private static final int LOC_REQUEST = 30;

    private static final String TAG = "Sense360Testing";
    private static final String TESTING_NOTIFY_CHANNEL_NAME = "Testing";
    /**
     * Package-visible so the testing features post to this same channel.
     */
    static final String TESTING_NOTIFY_CHANNEL_ID = "com.talvato.android.quinoa.testing";

    public static final String EXTRA_TESTING_FEATURE = "extra_testing_feature";

    public static void triggerSurveyNotification(Context context) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        // The shutoff is disabled and the channel created before start(), so any notification the
        // feature posts on Oreo or later already has its channel.
        new TestManager(quinoaContext).disableInternationalShutoff();
        createTestingNotificationChannel(quinoaContext);
        PeriodicServiceScheduler scheduler = PeriodicServiceSchedulerBuilder.build(quinoaContext);
        // The scheduler built here is the one instance the survey feature uses for its config
        // download and later checks.
        new SurveyNotificationTesting(quinoaContext, scheduler, getTestingConstraints(quinoaContext)).start();
    }

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int GPS_ERROR_REQUEST_CODE = 999;

    /**
     * resultCode is checked only by the ValidSdkStartResultCode constraint below.
     */
    public static void verifyDataCollection(Activity activity, int resultCode) {
        QuinoaContext quinoaContext = new QuinoaContext(activity.getApplicationContext());
        new TestManager(quinoaContext).disableInternationalShutoff();
        createTestingNotificationChannel(quinoaContext);
        try {
            // Tracing is turned on before the feature runs, so the progress messages from
            // showNotification are logged.
            Tracer.setEnabled(true);
            DeviceServices services = new DeviceServices(quinoaContext);
            // This list differs from getTestingConstraints: it omits HasUserId and adds
            // ValidSdkStartResultCode, LocationServicesEnabled and ConnectedToWifiAp.
            DataCollectionVerification dataCollectionVerification = DataCollectionVerificationBuilder.build(quinoaContext,
                    null, null, null, null,
                    new HasProperLibraries(new LibraryChecker()),
                    new MultiProcessProviderRegistered(quinoaContext.getContext()),
                    new ValidSdkStartResultCode(resultCode),
                    new SdkStarted(new SdkManager(quinoaContext)),
                    new LocationServicesEnabled(services),
                    new ConnectedToWifiAp(services),
                    new ConnectedToInternet(quinoaContext, services)
            );
            dataCollectionVerification.start();
        } catch (GooglePlayServicesNotAvailableException googlePlayServicesNotAvailableException) {
            Log.e("Sense360Testing", "Verify data collection", googlePlayServicesNotAvailableException);
            showGooglePlayServicesErrorDialog(activity);
        } catch (IllegalStateException e) {
            Log.e("Sense360Testing", "Verify data collection", e);
            showDialog(activity, e.getMessage());
        }
    }

    /**
     * Initiates the Travel and Arrival foreground service for the visit.
     */
    public static void triggerForegroundService(Context context) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        Intent travelArrivalServiceIntent = quinoaContext.createIntent(TravelAndArrivalForegroundService.class);
        // Expiration and alarm interval are both 30 seconds, with a 1-second request interval. The
        // detect type is LOCATION and the visit type is ARRIVAL, each passed by enum name under
        // action "depart".
        travelArrivalServiceIntent.putExtra("locRequestExpirationMs", TimeConstants.SECOND.numMs(LOC_REQUEST));
        travelArrivalServiceIntent.putExtra("locRequestIntervalMs", TimeConstants.SECOND.numMs());
        travelArrivalServiceIntent.putExtra("extra_detect_type", DetectType.LOCATION.name());
        travelArrivalServiceIntent.putExtra("extra_visit_type", VisitType.ARRIVAL.name());
        travelArrivalServiceIntent.putExtra("extra_alarm_interval", TimeConstants.SECOND.numMs(LOC_REQUEST));
        travelArrivalServiceIntent.setAction("depart");
        quinoaContext.startService(travelArrivalServiceIntent);
    }

    /**
     * Package-private; reached through
     * Sense360Triggers.triggerInstantPersonalizedPlacesIdentifier.
     */
    static void verifyPersonalizedPlacesIdentification(Context context, double homeLatitude, double homeLongitude,
                                                       double workLatitude, double workLongitude) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        createTestingNotificationChannel(quinoaContext);

        PersonalizedPlacesIdentificationVerification verification = new PersonalizedPlacesIdentificationVerification(
                quinoaContext, homeLatitude, homeLongitude, workLatitude, workLongitude,
                getTestingConstraints(quinoaContext)
        );
        verification.start();
    }

    /**
     * A fresh array of five constraints is built on each call, so no constraint objects are shared
     * between runs.
     */
    private static TestingConstraint[] getTestingConstraints(QuinoaContext quinoaContext) {
        TestingConstraint[] testingConstraints = new TestingConstraint[]{
                new HasProperLibraries(new LibraryChecker()),
                new MultiProcessProviderRegistered(quinoaContext.getContext()),
                new HasUserId(new UserDataManager(quinoaContext)),
                new SdkStarted(new SdkManager(quinoaContext)),
                new ConnectedToInternet(quinoaContext, new DeviceServices(quinoaContext))
        };
        return testingConstraints;
    }

    /**
     * The dialog is built from the current availability status code, so it matches the exact Play
     * services problem.
     */
    private static void showGooglePlayServicesErrorDialog(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        api.getErrorDialog(activity,
                api.isGooglePlayServicesAvailable(activity.getApplicationContext()),
                GPS_ERROR_REQUEST_CODE)
                .show();
    }

    private static void showDialog(Context context, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Error");
        dialogBuilder.setMessage(message);
        // A null listener leaves the OK button only dismissing the dialog.
        dialogBuilder.setPositiveButton("OK", null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private static void createTestingNotificationChannel(QuinoaContext quinoaContext) {
        NotificationChannelCreator notificationChannelCreator = new NotificationChannelCreator(quinoaContext.getNotificationManager());
        // Channels exist only from API 26, so on older devices nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelCreator.createChannelIfNotCreatedAndOnAtLeastOreo(TESTING_NOTIFY_CHANNEL_ID, TESTING_NOTIFY_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        }
    }
}
