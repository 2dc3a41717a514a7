package io.privonor.sdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's usage access settings and watches the usage stats app-op, which tells the
 * callback when the user grants it.
 */
public class UsagePermissionRequest {
    private final UsagePermissionCallback callback;
    private final int requestCode;

    public UsagePermissionRequest(UsagePermissionCallback callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public void request(Context context, PrivonorParams params) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), callback);
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
