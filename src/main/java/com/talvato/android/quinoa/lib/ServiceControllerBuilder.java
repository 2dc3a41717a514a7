/*
 * Builds a ServiceController, creating a default for each collaborator that the caller passes as
 * null and keeping the ones it supplies. The one-argument overload uses defaults for all of them.
 */
package com.talvato.android.quinoa.lib;

import android.support.annotation.NonNull;

import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.SenseJobScheduler;
import com.talvato.android.quinoa.lib.permissions.PermissionChecker;
import com.talvato.android.quinoa.lib.permissions.PermissionUtils;
import com.talvato.android.quinoa.lib.testing.TestManager;
import com.talvato.android.quinoa.lib.users.UserDataManager;

/**
 * Builder class that takes care of creating the service controller.
 *
 */
public final class ServiceControllerBuilder {

    private ServiceControllerBuilder() {
    }

    public static ServiceController build(@NonNull QuinoaContext quinoaContext, UserDataManager userDataManager,
                                          DeviceServices deviceServices, PermissionChecker permissionChecker, SdkManager sdkManager,
                                          SenseJobScheduler senseJobScheduler, TimeHelper timeHelper, TestManager testManager) {
        // Non-null arguments are used as given, which lets callers share their own instances;
        // Sense360Internal.stop passes its sdkManager and scheduler this way.
        userDataManager = userDataManager == null ? new UserDataManager(quinoaContext) : userDataManager;
        deviceServices = deviceServices == null ? new DeviceServices(quinoaContext) : deviceServices;
        // The default checker is built from a new PermissionUtils with the flag false.
        permissionChecker = permissionChecker == null ? new PermissionChecker(new PermissionUtils(), false) : permissionChecker;
        sdkManager = sdkManager == null ? new SdkManager(quinoaContext) : sdkManager;
        senseJobScheduler = senseJobScheduler == null ? SenseJobScheduler.buildForPeriodicServices(quinoaContext) : senseJobScheduler;
        timeHelper = timeHelper == null ? new TimeHelper() : timeHelper;
        testManager = testManager == null ? new TestManager(quinoaContext) : testManager;
        return new ServiceController(quinoaContext, userDataManager, deviceServices, permissionChecker, sdkManager,
                senseJobScheduler, timeHelper, testManager);
    }

    public static ServiceController build(@NonNull QuinoaContext quinoaContext) {
        return build(quinoaContext, null, null, null, null, null, null, null);
    }
}
