/*
 * Answers permission questions through the PermissionUtils it is given and adds the rules that
 * depend on the Android version; whether background location is required is fixed per instance at
 * construction.
 */
package com.talvato.android.quinoa.lib.permissions;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/**
 * Whether the app holds the permissions that the SDK's data collection needs.
 */
public class PermissionChecker {
    private final PermissionUtils permissionUtils;
    private final boolean requireBackgroundLocation;

    public PermissionChecker(PermissionUtils permissionUtils, boolean requireBackgroundLocation) {
        this.permissionUtils = permissionUtils;
        this.requireBackgroundLocation = requireBackgroundLocation;
    }

    public boolean isLocationGranted(Context context) {
        // Fine location must be granted first. The background check runs only when it is, and only
        // when the instance requires it on Android 10 and up. Example: with fine granted and
        // background denied, the result is false with the flag set on Android 10, and true without
        // the flag or below Android 10.
        boolean granted = permissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (granted && requireBackgroundLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            granted = permissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return granted;
    }

    public boolean isWriteExternalStorageGranted(Context context) {
        return permissionUtils.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Before Android 10 activity recognition needs no runtime permission. */
    public boolean isActivityRecognitionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || permissionUtils.isPermissionGranted(context, Manifest.permission.ACTIVITY_RECOGNITION);
    }
}
