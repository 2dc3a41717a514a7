/*
 * Decides whether the SDK may run, and schedules or cancels the job that restarts it.
 * canStartService runs its checks in a fixed order and returns the code of the first one that
 * fails, or 0 if all pass. Because of that order, a user who has opted out and also lacks location
 * permission gets 6, not 3. serviceIsAvailableForRunning adds the stored started flag on top of
 * those checks. scheduleSdkStart and disableSdk choose the job classes the same way, so a cancel
 * targets the job that was scheduled.
 */
package com.talvato.android.quinoa.lib;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.SenseJobRequest;
import com.talvato.android.quinoa.lib.jobs.SenseJobScheduler;
import com.talvato.android.quinoa.lib.permissions.PermissionChecker;
import com.talvato.android.quinoa.lib.testing.TestManager;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.foregroundservice.ForegroundServiceConfig;

import java.util.Date;

/**
 * Controls whether services can be started, based on granted permissions
 * and the other preconditions for the service.
 *
 */
public class ServiceController {
    private static final Tracer TRACER = new Tracer(ServiceController.class.getSimpleName());

    public static final String DISABLE_INTERNATIONAL_SHUTOFF = "disable_international_shutoff";

    static final int ANDROID_P_VERSION = 28;
    /**
     * 6 hours converted to seconds: 6 × 3,600,000 ms / 1000 = 21,600.
     */
    static final long RESTART_INTERVAL_SECS = TimeConstants.HOUR.asSeconds(6);

    /**
     * Set once in the constructor and never null-checked here, so every collaborator must be
     * non-null. ServiceControllerBuilder supplies defaults for any missing ones.
     */
    private QuinoaContext quinoaContext;
    private UserDataManager userDataManager;
    private PermissionChecker permissionChecker;
    private DeviceServices deviceServices;
    private SdkManager sdkManager;
    private SenseJobScheduler senseJobScheduler;
    private TimeHelper timeHelper;
    private TestManager testManager;

    public ServiceController(QuinoaContext quinoaContext, UserDataManager userDataManager,
                             DeviceServices deviceServices, PermissionChecker permissionChecker, SdkManager sdkManager,
                             SenseJobScheduler senseJobScheduler, TimeHelper timeHelper, TestManager testManager) {
        this.quinoaContext = quinoaContext;
        this.userDataManager = userDataManager;
        this.deviceServices = deviceServices;
        this.permissionChecker = permissionChecker;
        this.sdkManager = sdkManager;
        this.senseJobScheduler = senseJobScheduler;
        this.timeHelper = timeHelper;
        this.testManager = testManager;
    }

    private static boolean isRunningOnProperAndroidVersion() {
        // JELLY_BEAN is API level 16; older devices get code 2 before any other check runs.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return 0 if the service can start, otherwise the code of the first failed precondition
     */
    int canStartService() {
        if (!isRunningOnProperAndroidVersion()) {
            TRACER.traceProductionDebugLog("Can't start service. Android version too low.");
            return 2;
        }

        // A null or empty id both count as missing.
        String userId = userDataManager.getUserId();
        boolean hasUserId = !TextUtils.isEmpty(userId);

        if (!hasUserId) {
            TRACER.traceProductionDebugLog("Can't start service. No user id.");
            return 8;
        }

        if (!deviceServices.isGooglePlayServicesAvailable()) {
            TRACER.traceProductionDebugLog("Can't start service. Google Play Services version too low.");
            return 5;
        }

        // A missing location permission returns 6 without writing a log line, unlike the other
        // failed checks.
        if (!permissionChecker.isLocationGranted(quinoaContext.getContext())) {
            return 6;
        }

        if (!permissionChecker.isWriteExternalStorageGranted(quinoaContext.getContext())) {
            TRACER.traceProductionDebugLog("Can't start service. Write external storage permission not granted.");
            return 7;
        }

        //Check to see if the device is capable of handling dates, and if not discontinue use.
        if (!hasSaneDateToString()) {
            TRACER.traceProductionDebugLog("Can't start service. Device generates invalid dates.");
            return 9;
        }

        if (!sdkManager.isSdkActive()) {
            TRACER.traceProductionDebugLog("Can't start service. SDK has been deactivated remotely.");
            return 4;
        }

        if (sdkManager.isOptedOut()) {
            TRACER.traceProductionDebugLog("Can't start service. User has been opted out via Sense360.userOptOut().");
            return 3;
        }

        if (sdkManager.isOptedOutOfData()) {
            TRACER.traceProductionDebugLog("User has permanently opted out of data collection.");
            return 11;
        }

        // Code 12 needs both conditions: the shutoff days since the SDK was stopped for a bad area
        // have not yet passed, and TestManager has not disabled the international shutoff. For
        // example, inside the shutoff window with that test flag set, this check passes.
        if (!sdkManager.haveShutoffDaysPassedSinceStoppingSdkDueToBadArea(timeHelper) && !testManager.isInternationalShutoffDisabled()) {
            TRACER.traceProductionDebugLog("Can't start service. Within the past week this device has been outside the USA");
            return 12;
        }

        // A null config means none has been saved, and the activity check is skipped.
        ForegroundServiceConfig config = sdkManager.getForegroundServiceConfig();
        if (config != null) {
            String customMoreInfoActivityName = config.getCustomMoreInfoActivityName();
            if (!sdkManager.getForegroundServiceConfig().isCustomMoreInfoActivityValid(customMoreInfoActivityName)) {
                TRACER.traceProductionDebugLog("Invalid custom More Info Activity in AndroidManifest.xml");
                return 13;
            }
        }

        return 0;
    }

    boolean serviceIsAvailableForRunning() {
        // Every call reruns all the checks rather than using a cached result.
        boolean canStartService = canStartService() == 0;
        return canStartService && sdkManager.isSdkStarted();
    }

    void enableSdk(String userId) {
        TRACER.traceProductionDebugLog("Starting Sense360 SDK 423 for user " + userId);
        scheduleSdkStart();
    }

    /**
     * Schedules a restart of the SDK {@link #RESTART_INTERVAL_SECS} seconds from now.
     */
    void scheduleSdkStart() {
        // When no job scheduler API is used, the job service class stays null and only the GCM
        // service and its tag identify the job.
        Class<SdkStartJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("scheduleSdkStart shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = SdkStartJobService.class;
        }

        // The first argument is the 21,600-second delay from RESTART_INTERVAL_SECS.
        SenseJobRequest senseJobRequest = new SenseJobRequest(RESTART_INTERVAL_SECS, false,
                jobServiceClass, SdkStartGcmService.class, SdkStartGcmService.TAG, false, false, new Bundle());

        senseJobScheduler.scheduleJob(senseJobRequest);
    }

    /**
     * Cancels the scheduled SDK start job.
     * After this point, {@link #enableSdk(String)} must be called
     * in order to re-enable the SDK.
     */
    void disableSdk() {
        TRACER.trace("Stopping Sense360 SDK.");

        // Picks the job service class with the same test as scheduleSdkStart, so the cancel
        // matches the classes that job was scheduled with.
        Class<SdkStartJobService> jobServiceClass = null;

        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("disableSdk shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = SdkStartJobService.class;
        }

        senseJobScheduler.cancelJob(jobServiceClass, SdkStartGcmService.class);
    }

    /**
     * On some devices formatting a Date object may throw an Error. In this case,
     * the SDK should discontinue any usage.
     * @return true if a date can be turned into a string without an Error
     */
    @VisibleForTesting
    boolean hasSaneDateToString() {
        // Only an Error fails the check; an Exception from toString would go up to the caller. The
        // string itself is thrown away, because all that matters is whether formatting throws.
        try {
            new Date().toString();
        } catch (Error error) {
            return false;
        }
        return true;
    }
}
