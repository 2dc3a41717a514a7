/*
 * Tests the survey notification flow: config download, availability check, posting, click and
 * cancel handling, user opt-out, refreshes and the upload of recorded notification events. CONFIG
 * is a format string whose two %d slots set the restricted start and end hours. downloadConfig
 * fills those slots relative to the current hour, queues the config and runs the download service.
 * Each action is checked through the events stored by QuinoaNotificationEventsManager for
 * notification n1, and through what Robolectric's NotificationManager shadow holds.
 */
package com.talvato.android.quinoa.lib.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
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
import com.talvato.android.quinoa.lib.notifications.external.NotificationClickData;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyNotificationTest {
    /**
     * maxRefreshes 1 is the limit the refresher test checks. The url is the base that the click
     * test expects opened with query parameters added.
     */
    private static final String CONFIG = "{\"config\":{\"id\":7,\"name\":\"n\",\"settings\":{\"COMPONENTS\":{},"
            + "\"GENERAL\":{\"NOTIFICATION\":{\"restrictedStartTimeHour\":%d,\"restrictedEndTimeHour\":%d,\"maxRefreshes\":1}},\"DATA_COLLECTION\":{}}},"
            + "\"notification\":{\"id\":\"n1\",\"title\":\"Survey\",\"text\":\"Tell us\",\"ticker\":\"t\","
            + "\"url\":\"https://survey.example/s\",\"interval\":900,\"redirect_handler\":\"sense360\"},\"is_sdk_active\":true}";

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private QuinoaContext quinoaContext;

    @Before
    public void setUp() throws Exception {
        // The app talks to this MockWebServer. Responses are queued in each test and served in the
        // order requests arrive.
        app = QuinoaTestSupport.freshApp(server);
        quinoaContext = new QuinoaContext(app);
        assertEquals(0, Sense360.start(app, false));
    }

    @After
    public void tearDown() throws Exception {
        QuinoaTestSupport.finish();
        server.shutdown();
    }

    /** Downloads a config whose survey notification is restricted to the hours from start to end. */
    private void downloadConfig(int restrictedStart, int restrictedEnd) {
        // The body is queued before the download runs, so the download receives this config.
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, restrictedStart, restrictedEnd)));
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, Robolectric.setupService(ConfigDownloadGcmService.class)
                .onRunTask(new TaskParams(ConfigDownloadGcmService.TAG, new Bundle())));
        // Idling the main looper lets work that the download posted there finish before the test
        // reads its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int runAvailabilityCheck() {
        return Robolectric.setupService(NotificationAvailabilityCheckerGcmService.class)
                .onRunTask(new TaskParams(NotificationAvailabilityCheckerGcmService.TAG, new Bundle()));
    }

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationSender.NOTIFICATION_ID);
    }

    private Set<QuinoaNotificationEvent> events() {
        return new QuinoaNotificationEventsManager(quinoaContext).getAllNotificationEvents();
    }

    /**
     * Matches only events for notification n1 whose action id is the given type's.
     */
    private static boolean hasEvent(Set<QuinoaNotificationEvent> events, QuinoaNotificationEventType type) {
        return events.stream().anyMatch(e -> "n1".equals(e.getNotificationId()) && e.getActionId() == type.getActionId());
    }

    /** Sends a notification PendingIntent and waits for the receiver's worker thread to save its event. */
    private void send(android.app.PendingIntent pendingIntent, QuinoaNotificationEventType expected) throws Exception {
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 100 times, 20 ms apart, or about two seconds. The final assertion then lists
        // the events actually seen.
        for (int i = 0; i < 100 && !hasEvent(events(), expected); i++) {
            Thread.sleep(20);
        }
        assertTrue(expected + " in " + events(), hasEvent(events(), expected));
    }

    @Test
    public void validNotificationIsPostedOutsideTheRestrictedHoursAndItsClickAndCancelAreRecorded() throws Exception {
        // With hour h, the restricted window runs from (h+11)%24 to (h+13)%24. For example, at 14
        // it runs from 1 to 3, so the current hour is outside it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        downloadConfig((hour + 11) % 24, (hour + 13) % 24);

        assertEquals(GcmNetworkManager.RESULT_SUCCESS, runAvailabilityCheck());

        Notification notification = posted();
        assertNotNull(notification);
        assertEquals("Survey", shadowOf(notification).getContentTitle().toString());
        assertTrue(hasEvent(events(), QuinoaNotificationEventType.ACTION_SENT));

        send(notification.contentIntent, QuinoaNotificationEventType.ACTION_CLICKED);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The click opens the survey url with user_id, app_id and p=2 appended in that order.
        assertEquals("https://survey.example/s?user_id=" + new UserDataManager(quinoaContext).getUserId()
                + "&app_id=" + app.getPackageName() + "&p=2", browser.getDataString());

        send(notification.deleteIntent, QuinoaNotificationEventType.ACTION_CANCELED);
    }

    @Test
    public void appsOwnNotificationClickIsRecorded() throws Exception {
        Sense360.notificationClicked(app, new NotificationClickData("n1"));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for any stored event, then checks that it is a click on n1.
        for (int i = 0; i < 100 && events().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(hasEvent(events(), QuinoaNotificationEventType.ACTION_CLICKED));
    }

    @Test
    public void insideTheRestrictedHoursNothingIsPosted() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // A window whose start and end both equal the current hour is expected to block posting
        // and to record no event.
        downloadConfig(hour, hour);

        runAvailabilityCheck();

        assertNull(posted());
        assertTrue(events().isEmpty());
    }

    @Test
    public void userOptOutOfSurveysIsRecordedInsteadOfPosting() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        downloadConfig((hour + 11) % 24, (hour + 13) % 24);
        // Disabling surveys after the config is stored makes the checker record an opt-out instead
        // of posting.
        Sense360.disableSurveyNotifications(app);

        runAvailabilityCheck();

        assertNull(posted());
        assertTrue(hasEvent(events(), QuinoaNotificationEventType.USER_OPTED_OUT));
    }

    @Test
    public void refresherRepostsTheNotificationUpToTheConfiguredCount() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        downloadConfig((hour + 11) % 24, (hour + 13) % 24);
        runAvailabilityCheck();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TaskParams params = new TaskParams(NotificationRefresherGcmService.TAG, new Bundle());

        // Cancelling first means a non-null posted() afterwards can only come from the refresher.
        notificationManager.cancelAll();
        Robolectric.setupService(NotificationRefresherGcmService.class).onRunTask(params);
        assertNotNull(posted());
        assertTrue(hasEvent(events(), QuinoaNotificationEventType.ACTION_REFRESHED));

        notificationManager.cancelAll();
        Robolectric.setupService(NotificationRefresherGcmService.class).onRunTask(params);
        assertNull("one refresh only", posted());
    }

    @Test
    public void storedEventsAreUploadedAndRemovedOnlyAfterA2xx() throws Exception {
        QuinoaNotificationEventsManager manager = new QuinoaNotificationEventsManager(quinoaContext);
        // An event with timestamp 1500, which the successful upload must carry as ts.
        manager.saveNotificationEvent(new QuinoaNotificationEvent("n1", QuinoaNotificationEventType.ACTION_CLICKED.getActionId(), 1500L));
        // The first upload gets a 500 and the event must stay. The second gets a default 200
        // response, and the event is removed.
        server.enqueue(new MockResponse().setResponseCode(500));
        TaskParams params = new TaskParams(NotificationEventUploaderGcmService.TAG, new Bundle());

        Robolectric.setupService(NotificationEventUploaderGcmService.class).onRunTask(params);
        assertEquals("kept after a failure", 1, manager.getAllNotificationEvents().size());

        server.enqueue(new MockResponse());
        Robolectric.setupService(NotificationEventUploaderGcmService.class).onRunTask(params);
        assertTrue(manager.getAllNotificationEvents().isEmpty());

        // The first recorded request is the failed attempt. The second, successful one carries the
        // event in its query string.
        server.takeRequest();
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/notification_event", url.encodedPath());
        assertEquals("2", url.queryParameter("p"));
        assertEquals("1500", url.queryParameter("ts"));
        assertEquals(String.valueOf(QuinoaNotificationEventType.ACTION_CLICKED.getActionId()), url.queryParameter("act"));
        assertEquals("n1", url.queryParameter("nid"));
        assertEquals(new UserDataManager(quinoaContext).getUserId(), url.queryParameter("user_id"));
    }
}
