package com.talvato.android.quinoa.lib;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;


/** The SDK's singletons outlive a test's application: each test points them at its own. */
public final class QuinoaTestSupport {
    private QuinoaTestSupport() {
    }

    public static Application freshApp() {
        Application app = RuntimeEnvironment.getApplication();
        Sense360Internal.storeContextStaticallyForTesting(app);
        // a device always has the sticky battery broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ReflectionHelpers.setField(GeneralEventLogger.INSTANCE, "context", null);
        ReflectionHelpers.setField(GeneralEventLogger.INSTANCE, "quinoaContext", null);
        ReflectionHelpers.setField(ConfigProvider.INSTANCE, "quinoaContext", null);
        ReflectionHelpers.setField(ConfigProvider.INSTANCE, "configSettingsStatusResult", null);
        return app;
    }

    /**
     * Waits for the RestartReceiver's worker thread, and takes back the SDK's uncaught-exception
     * handler, which would end the test run's process.
     */
    public static void finish() throws InterruptedException {
        for (int i = 0; i < 100 && Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(RestartReceiver.class.getName()))); i++) {
            Thread.sleep(50);
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** A fresh app, with the start's permissions, whose SDK talks to server. */
    public static Application freshApp(MockWebServer server) throws IOException {
        server.start();
        QuinoaSettingsManager.getInstance().setServerUrl(server.url("/").toString());
        Application app = freshApp();
        grantStartPermissions(app);
        return app;
    }

    public static void grantStartPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Pending jobs by service class name. */
    public static Map<String, JobInfo> pendingJobs(Context context) {
        Map<String, JobInfo> jobs = new HashMap<>();
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            jobs.put(job.getService().getClassName(), job);
        }
        return jobs;
    }
}
