package com.talvato.android.quinoa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.talvato.android.quinoa.lib.configuration.ConfigDownloadJobService;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Sense360StartTest {
    private Application app;
    private QuinoaContext quinoaContext;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        quinoaContext = new QuinoaContext(app);
    }

    static Set<String> pendingJobServices(Context context) {
        Set<String> names = new HashSet<>();
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            names.add(job.getService().getClassName());
        }
        return names;
    }

    static void grantStartPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startWithPermissionsSavesUserIdAndSchedulesTheStartJob() {
        grantStartPermissions(app);

        assertEquals(0, Sense360.start(app, false));

        assertTrue(new SdkManager(quinoaContext).isSdkStarted());
        assertFalse(new UserDataManager(quinoaContext).getUserId().isEmpty());
        Set<String> jobs = pendingJobServices(app);
        assertTrue(jobs.toString(), jobs.contains(SdkStartJobService.class.getName()));
        // the device info job runs the config download once a week
        assertTrue(jobs.toString(), jobs.contains(ConfigDownloadJobService.class.getName()));
    }

    @Test
    public void eachFailedCheckReturnsItsCode() {
        assertEquals("no location permission", 6, Sense360.start(app, false));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("no storage permission", 7, Sense360.start(app, false));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SdkManager sdkManager = new SdkManager(quinoaContext);
        sdkManager.setSdkActive(false);
        assertEquals("disabled by the server", 4, Sense360.start(app, false));
        sdkManager.setSdkActive(true);

        Sense360.userOptOut(app);
        assertEquals("opted out", 3, Sense360.start(app, false));
        assertTrue(Sense360.isUserOptedOut(app));
        assertEquals(0, Sense360.userOptIn(app));

        sdkManager.saveBadAreaSdkStopTime(new TimeHelper());
        assertEquals("inside the shutoff days after a bad area", 12, Sense360.start(app, false));
    }
}
