/*
 * Rechecks this app's own usage stats mode on every change of the watched op, and acts only once
 * that mode is allowed.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Hears the usage stats app-op change. Once it is allowed, it stops watching, stores the
 * acceptance, brings the calling activity back when asked to, and tells the app's callback.
 */
public class UsagePermissionCallback implements AppOpsManager.OnOpChangedListener {
    private final Context context;
    private final PrivonorParams params;
    private final boolean returnToApp;
    private final PrivonorUsageManagerCallback callback;

    public UsagePermissionCallback(Context context, PrivonorParams params, boolean returnToApp,
                                   PrivonorUsageManagerCallback callback) {
        this.context = context;
        this.params = params;
        this.returnToApp = returnToApp;
        this.callback = callback;
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // The op and package arguments are not used; the mode is read fresh, so a denial or any
        // other change returns without action.
        if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                != AppOpsManager.MODE_ALLOWED) {
            return;
        }
        // Stopping first keeps a later change from recording the acceptance and calling back
        // again.
        appOps.stopWatchingMode(this);
        Utils.acceptUsagePermission(context, params, null);
        if (returnToApp && context instanceof Activity) {
            // A new intent for the same activity class with REORDER_TO_FRONT brings the existing
            // instance forward; a non-activity context skips this.
            context.startActivity(new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
        if (callback != null) {
            callback.onUsagePermissionAccepted();
        }
    }
}
