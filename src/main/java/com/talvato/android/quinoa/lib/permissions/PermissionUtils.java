/*
 * Checks one runtime permission of the given context; any result other than PERMISSION_GRANTED
 * counts as not granted.
 */
package com.talvato.android.quinoa.lib.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public boolean isPermissionGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
