/*
 * Tests the testing and trigger entry points that let an app check the SDK by hand. Trigger calls
 * schedule one-shot jobs. instantJobExtras finds the non-periodic pending job for a JobService and
 * copies its extras. Each test passes those extras to the matching GCM service, so the service
 * runs the task the trigger set up. Calls that need a user id are checked to throw before
 * Sense360.start and to work after it. Results are read from the mock server, toasts, dialogs,
 * started services and posted notifications.
 */
package com.talvato.android.quinoa.lib.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaTestSupport;
import com.talvato.android.quinoa.lib.Sense360;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadGcmService;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadJobService;
import com.talvato.android.quinoa.lib.notifications.NotificationAvailabilityCheckerGcmService;
import com.talvato.android.quinoa.lib.notifications.NotificationAvailabilityCheckerJobService;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlace;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierGcmService;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierJobService;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.visit.TravelAndArrivalForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TestingCallsTest {
    /**
     * Config id 5 with notification n2 titled Test survey. The testing flow expects this config
     * stored and its notification posted.
     */
    private static final String CONFIG = "{\"config\":{\"id\":5,\"name\":\"t\",\"settings\":{\"COMPONENTS\":{},\"GENERAL\":{},"
            + "\"DATA_COLLECTION\":{}}},\"notification\":{\"id\":\"n2\",\"title\":\"Test survey\",\"text\":\"x\",\"ticker\":\"t\","
            + "\"url\":\"https://survey.example/t\",\"interval\":900,\"redirect_handler\":\"sense360\"},\"is_sdk_active\":true}";

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private QuinoaContext quinoaContext;

    @Before
    public void setUp() throws Exception {
        app = QuinoaTestSupport.freshApp(server);
        quinoaContext = new QuinoaContext(app);
        // a normal permission, which a device grants at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() throws Exception {
        QuinoaTestSupport.finish();
        server.shutdown();
    }

    /** The extras of the one-shot job that a testing call triggered for the service. */
    private Bundle instantJobExtras(Class<?> jobService) {
        // Periodic jobs for the same service are skipped. The first one-shot match is returned,
        // and finding none fails the test.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (!job.isPeriodic() && job.getService().getClassName().equals(jobService.getName())) {
                // JobInfo holds a PersistableBundle while TaskParams takes a Bundle, so the extras
                // are copied across.
                return new Bundle(job.getExtras());
            }
        }
        throw new AssertionError("no instant job for " + jobService.getSimpleName());
    }

    /**
     * Passes only if the call throws IllegalStateException with exactly this message. Any other
     * exception propagates and fails the test.
     */
    private static void assertFailsWith(String message, Runnable call) {
        try {
            call.run();
            fail("the call went on");
        } catch (IllegalStateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void surveyNotificationTestingDownloadsATestConfigAndPostsItsNotification() throws Exception {
        assertFailsWith("No user id. Call Sense360.start first.", () -> Sense360Testing.triggerSurveyNotification(app));

        assertEquals(0, Sense360.start(app, false));
        // The trigger schedules a one-shot config download job. Its extras are then run through
        // the GCM service, which receives the queued CONFIG.
        Sense360Testing.triggerSurveyNotification(app);
        server.enqueue(new MockResponse().setBody(CONFIG));
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, Robolectric.setupService(ConfigDownloadGcmService.class)
                .onRunTask(new TaskParams(ConfigDownloadGcmService.TAG, instantJobExtras(ConfigDownloadJobService.class))));
        shadowOf(Looper.getMainLooper()).idle();

        HttpUrl url = server.takeRequest().getRequestUrl();
        // The download was made with test=1 in its query.
        assertEquals("1", url.queryParameter("test"));
        assertTrue(Sense360Triggers.getConfigString(app).contains("\"mConfigId\":5"));
        // Once the test config is applied, a toast announces the coming notification.
        assertEquals("Survey notification should be shown soon", ShadowToast.getTextOfLatestToast());

        // The availability check runs with the extras of the job that the trigger scheduled for
        // it.
        Robolectric.setupService(NotificationAvailabilityCheckerGcmService.class).onRunTask(new TaskParams(
                NotificationAvailabilityCheckerGcmService.TAG, instantJobExtras(NotificationAvailabilityCheckerJobService.class)));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
        assertEquals("Test survey", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void dataCollectionVerificationShowsTheFailedConstraintInADialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The dialog quotes the 6 passed here as the start result, against the expected 0.
        Sense360Testing.verifyDataCollection(activity, 6);

        assertEquals("Sense360.start returned 6 instead of 0.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void foregroundServiceTestingStartsTheTravelService() {
        Sense360Testing.triggerForegroundService(app);

        Intent started = shadowOf(app).getNextStartedService();
        // The trigger starts the travel service with the depart action and a location request
        // expiry of 30000 ms, which is 30 seconds.
        assertEquals(TravelAndArrivalForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("depart", started.getAction());
        assertEquals(30000L, started.getLongExtra("locRequestExpirationMs", 0));
    }

    @Test
    public void personalizedPlacesVerificationIdentifiesHomeAndWorkFromFakeVisits() {
        // Of the two coordinate pairs, the first is expected back as home and the second as work.
        assertFailsWith("No user id. Call Sense360.start first.",
                () -> Sense360Triggers.triggerInstantPersonalizedPlacesIdentifier(app, 40.75, -73.99, 40.71, -74.01));

        assertEquals(0, Sense360.start(app, false));
        Sense360Triggers.triggerInstantPersonalizedPlacesIdentifier(app, 40.75, -73.99, 40.71, -74.01);
        // The identifier runs with the extras of the one-shot job, which hold the fake visit
        // locations.
        Robolectric.setupService(PersonalizedPlacesIdentifierGcmService.class).onRunTask(new TaskParams(
                PersonalizedPlacesIdentifierGcmService.TAG, instantJobExtras(PersonalizedPlacesIdentifierJobService.class)));

        PersonalizedPlace home = new PersonalizedPlacesManager(quinoaContext).loadHomePlace();
        assertNotNull(home);
        assertEquals(40.75, home.getLatitude(), 1e-6);
        assertEquals(-73.99, home.getLongitude(), 1e-6);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(889);
        // The notification lists both places, each followed by 100.0.
        assertEquals("Home: 40.75, -73.99, 100.0; Work: 40.71, -74.01, 100.0;", shadowOf(notification).getContentText().toString());
    }
}
