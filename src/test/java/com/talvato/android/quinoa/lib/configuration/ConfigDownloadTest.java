/*
 * Runs the config download job against a MockWebServer after a successful Sense360.start. It
 * checks the request's query, how the answer is stored, the periodic jobs that the SDK start
 * schedules from the stored intervals, the stop after an is_sdk_active false answer, and that a
 * failed download stores nothing. setUp gets a fresh app with the start permissions, pointed at
 * the server. tearDown waits for the restart receiver's thread and drops the SDK's exception
 * handler before shutting the server down.
 */
package com.talvato.android.quinoa.lib.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.os.Bundle;
import android.os.Build;
import android.os.Looper;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaTestSupport;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.SdkStartGcmService;
import com.talvato.android.quinoa.lib.SdkStartJobService;
import com.talvato.android.quinoa.lib.errors.upload.ErrorUploadingJobService;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingJobService;
import com.talvato.android.quinoa.lib.heartbeat.HeartbeatJobService;
import com.talvato.android.quinoa.lib.notifications.NotificationEventUploaderJobService;
import com.talvato.android.quinoa.lib.notifications.NotificationRefresherJobService;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierJobService;
import com.talvato.android.quinoa.lib.visit.charging_detector.DeviceChargingDetectorJobService;
import com.talvato.android.quinoa.lib.visit.foregroundservice.detector.ForegroundServiceDetectorJobService;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorJobService;
import com.talvato.android.quinoa.lib.Sense360;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {
    /**
     * A String.format template: %s becomes "true" or "false" for is_sdk_active. The config has id
     * 42, a GENERAL CONFIGURATION interval of 7200 and VISIT_NA_CHECK shutoff_days of 3.
     */
    static final String CONFIG = "{\"config\":{\"id\":42,\"name\":\"test\",\"settings\":{"
            + "\"COMPONENTS\":{\"WIFI\":{}},"
            + "\"GENERAL\":{\"CONFIGURATION\":{\"interval\":7200},\"VISIT_NA_CHECK\":{\"shutoff_days\":3}},"
            + "\"DATA_COLLECTION\":{}}},\"is_sdk_active\":%s}";

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private QuinoaContext quinoaContext;

    @Before
    public void setUp() throws Exception {
        app = QuinoaTestSupport.freshApp(server);
        quinoaContext = new QuinoaContext(app);
        // Each test starts from a started SDK, which is why the download query reports
        // sdk_started=true.
        assertEquals(0, Sense360.start(app, false));
    }

    @After
    public void tearDown() throws Exception {
        QuinoaTestSupport.finish();
        server.shutdown();
    }

    private boolean runConfigDownloadJob() {
        ConfigDownloadJobService service = Robolectric.setupService(ConfigDownloadJobService.class);
        // doJob is called directly, not through the scheduler. Idling afterwards runs whatever the
        // job posted to the main thread before the test reads the results.
        boolean success = service.getConfigDownloadTask(false).doJob(null, false);
        shadowOf(Looper.getMainLooper()).idle();
        return success;
    }

    private File configFile() {
        // The file the download writes, in the SDK's files directory.
        return new File(quinoaContext.getFilesDirectoryPath(), "sense-config.json");
    }

    @Test
    public void downloadSendsItsQueryAndStoresTheConfig() throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "true")));

        assertTrue(runConfigDownloadJob());

        // The first recorded request is the config download, so its URL carries the query being
        // checked.
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/config", url.encodedPath());
        assertEquals(new UserDataManager(quinoaContext).getUserId(), url.queryParameter("user_id"));
        assertEquals(app.getPackageName(), url.queryParameter("app_id"));
        // "a" carries the device API level, and sdkv is fixed at 4.2.3.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), url.queryParameter("a"));
        assertEquals("4.2.3", url.queryParameter("sdkv"));
        assertEquals("false", url.queryParameter("ioptout"));
        assertEquals("true", url.queryParameter("sdk_started"));
        // No "test" parameter is sent, given the false argument to getConfigDownloadTask.
        assertFalse(url.queryParameterNames().contains("test"));

        assertTrue(configFile().exists());
        // The stored config is read back through ConfigProvider. The 0L default would show up if
        // the interval had not been stored.
        assertEquals(42, ConfigProvider.INSTANCE.getConfigId());
        assertEquals(Long.valueOf(7200), ConfigProvider.INSTANCE.getGeneralConfigValue(GeneralConfigType.CONFIGURATION, "interval", 0L));
    }

    @Test
    public void sdkStartSchedulesThePeriodicJobsWithTheConfigIntervals() {
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "true")));
        assertTrue(runConfigDownloadJob());

        SdkStartGcmService sdkStart = Robolectric.setupService(SdkStartGcmService.class);
        // runTask runs the start task directly and must report RESULT_SUCCESS before the pending
        // jobs are read.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, sdkStart.runTask(new TaskParams(SdkStartGcmService.TAG, new Bundle())));

        Map<String, JobInfo> jobs = QuinoaTestSupport.pendingJobs(app);
        for (Class<?> job : new Class<?>[]{HeartbeatJobService.class, VisitAnnotatorJobService.class, EventUploadingJobService.class,
                ErrorUploadingJobService.class, PersonalizedPlacesIdentifierJobService.class, NotificationRefresherJobService.class,
                NotificationEventUploaderJobService.class, ForegroundServiceDetectorJobService.class, DeviceChargingDetectorJobService.class}) {
            // The simple name is the failure message, so a missing job is named.
            assertTrue(job.getSimpleName(), jobs.containsKey(job.getName()));
        }
        // The config interval of 7200 s becomes 7200 × 1000 = 7,200,000 ms, the config download
        // job's period.
        assertEquals(7200 * 1000L, jobs.get(ConfigDownloadJobService.class.getName()).getIntervalMillis());
        // 48 h is 172,800 s, so the period must be 172,800,000 ms.
        assertEquals("48 h, not 48 h read as seconds", 172800 * 1000L,
                jobs.get(NotificationEventUploaderJobService.class.getName()).getIntervalMillis());
    }

    @Test
    public void inactiveSdkAnswerStopsTheSdkAndKeepsItStopped() throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "false")));

        assertTrue(runConfigDownloadJob());

        SdkManager sdkManager = new SdkManager(quinoaContext);
        // The stop may finish off this thread, so this polls up to 100 × 50 ms, about five
        // seconds, before asserting.
        for (int i = 0; i < 100 && sdkManager.isSdkStarted(); i++) {
            Thread.sleep(50);
        }
        assertFalse(sdkManager.isSdkStarted());
        assertFalse("stopping cancels the start job", QuinoaTestSupport.pendingJobs(app).containsKey(SdkStartJobService.class.getName()));
        // Stopping also removes any stored config file.
        assertFalse(configFile().exists());
        // The inactive answer persists: a fresh start returns 4, the server-disabled code.
        assertEquals("disabled by the server", 4, Sense360.start(app, false));
    }

    @Test
    public void failedDownloadStoresNothing() {
        server.enqueue(new MockResponse().setResponseCode(500));

        // A 500 answer makes the job report failure.
        assertFalse(runConfigDownloadJob());

        assertFalse(configFile().exists());
        // The SDK stays active, and ConfigProvider still has no status result, which freshApp had
        // cleared.
        assertTrue(new SdkManager(quinoaContext).isSdkActive());
        assertNull(ConfigProvider.INSTANCE.getConfigSettingsStatusResult());
    }
}
