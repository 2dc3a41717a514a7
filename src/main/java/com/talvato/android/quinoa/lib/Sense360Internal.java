/*
 * Starts and stops the SDK and keeps one application context in a static field. start always
 * enqueues the device-info logging job and saves the debug flag, then startService makes sure a
 * user id exists and asks ServiceController which precondition, if any, fails. A result of 0 marks
 * the SDK started and schedules the SDK start job. stop turns off the start job, cancels the
 * periodic services and visit detection, and clears the started flag. The stored context is set by
 * init and read through getApplicationContext by Tracer when it records errors.
 */
package com.talvato.android.quinoa.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.configuration.LogDeviceInfoJobEnqueuer;
import com.talvato.android.quinoa.lib.errors.TopLevelExceptionHandlerHelper;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.EventTriggerByIntervalController;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.jobs.SenseJobScheduler;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

/**
 * The internal helpers for Sense360. This handles the start up and shutdown logic for Sense360,
 * and manages which context for Sense360 is used.
 */
public final class Sense360Internal {

    private static final Tracer TRACER = new Tracer(Sense360Internal.class.getSimpleName());

    /**
     * Holds an application context so code with no Context of its own, such as Tracer.reportError,
     * can reach one. It stays null until init runs and is set back to null by every stop.
     */
    @SuppressLint("StaticFieldLeak") // We make sure to keep a reference to the application context rather than an activity context.
    private static Context context;

    private Sense360Internal() {
    }

    /**
     * The context is stored before the exception handler is created, so errors reported from then
     * on can find a context through getApplicationContext.
     */
    static void init(@NonNull Context applicationContext) {
        storeContextStatically(applicationContext);
        TopLevelExceptionHandlerHelper.createTopLevelExceptionHandler();
    }

    /**
     * See {@link Sense360#start(Context, boolean)} for usage.
     */
    static int start(Context applicationContext, boolean isDebugging) {
        // Any exception here is logged and turned into code 1, which canStartService never
        // returns, so callers can tell a crash apart from a failed precondition.
        try {
            QuinoaContext quinoaContext = new QuinoaContext(applicationContext);

            // Every time Sense360 is started, gather info on the device & OS.
            enqueueLogDeviceInfoJob(quinoaContext);

            SdkManager sdkManager = new SdkManager(quinoaContext);
            // The flag is saved before the start attempt, so Sense360.userOptIn can later read it
            // back through isInDebugMode.
            sdkManager.setInDebugMode(isDebugging);

            // Returns canStartService's code unchanged: 0 on success, otherwise the code of the
            // first failed check.
            return startService(quinoaContext);
        } catch(Exception e) {
            TRACER.traceWarning("start", e);
        }
        return 1;
    }

    /**
     * Stops all SDK services, marks the SDK as stopped and clears the stored context.
     */
    public static void stop(Context newContext) {
        try {
            QuinoaContext context = new QuinoaContext(newContext);
            SdkManager sdkManager = new SdkManager(context);
            GcmNetworkManager gcmNetworkManager = context.getGcmNetworkManager();
            TimeHelper timeHelper = new TimeHelper();

            ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(context, timeHelper);

            SenseJobScheduler senseJobScheduler = SenseJobScheduler.buildForPeriodicServices(context);
            // The builder fills each null argument with a default. Passing this sdkManager and
            // senseJobScheduler means the controller works on the same instances used in the rest
            // of stop.
            ServiceControllerBuilder.build(context, null, null, null, sdkManager, senseJobScheduler, null, null).disableSdk();

            PeriodicServiceSchedulerBuilder
                    .build(context, gcmNetworkManager, scheduledServiceManager, null, senseJobScheduler)
                    .cancelAll();

            VisitDetectorBuilder.build(context).stop();
            // With the started flag false, ServiceController.serviceIsAvailableForRunning returns
            // false even when every precondition passes.
            sdkManager.setSdkStarted(false);
        } catch(Exception e) {
            TRACER.traceWarning("stop", e);
        } finally {
            // Runs even if a step above throws. After stop, getApplicationContext returns null, so
            // Tracer only logs errors and records none until init stores a context again.
            resetContext();
        }
    }

    private static int startService(QuinoaContext context) {
        UserDataManager userDataManager = new UserDataManager(context);
        SdkManager sdkManager = new SdkManager(context);

        // The controller gets this same userDataManager, so the id saved below is seen by its
        // user-id check.
        ServiceController serviceController = ServiceControllerBuilder.build(context, userDataManager, null, null, sdkManager, null, null, null);

        String userId = userDataManager.getUserId();

        // A null or empty id is replaced with the device's sense id and saved. Without it,
        // canStartService would fail with code 8.
        if (TextUtils.isEmpty(userId)) {
            DeviceServices deviceServices = new DeviceServices(context);
            String senseId = deviceServices.getSenseId();
            userDataManager.saveUserId(senseId);
            userId = senseId;
        }

        int resultCode = serviceController.canStartService();

        if (resultCode == 0) {
            sdkManager.setSdkStarted(true);
            serviceController.enableSdk(userId);
        } else {
            TRACER.traceProductionDebugLog("Failed to start Sense360 SDK 423 for user " + userId + ". Result code = " + resultCode);
        }

        return resultCode;
    }

    private static void enqueueLogDeviceInfoJob(QuinoaContext context) {
        SenseJobScheduler senseJobScheduler = SenseJobScheduler.buildForPeriodicServices(context);
        EventTriggerByIntervalController eventTriggerByIntervalController = new EventTriggerByIntervalController(context, new TimeHelper());
        LogDeviceInfoJobEnqueuer enqueueTransmitter = new LogDeviceInfoJobEnqueuer(senseJobScheduler, eventTriggerByIntervalController);
        enqueueTransmitter.enqueueJob();
    }

    /**
     * Only the first stored context is kept; later calls are ignored until resetContext clears it.
     * getApplicationContext() makes sure an activity context passed in is never the one that is
     * held.
     */
    private static void storeContextStatically(Context applicationContext) {
        if (context == null) {
            context = applicationContext.getApplicationContext();
        }
    }
    private static void resetContext() {
            context = null;
    }
    /**
     * Returns null before init and after stop.
     */
    public static Context getApplicationContext() {
        return context;
    }

    public static void storeContextStaticallyForTesting(Context applicationContext) {
        // Sets the field directly, with no null check and no conversion to the application
        // context.
        context = applicationContext;
    }
}
