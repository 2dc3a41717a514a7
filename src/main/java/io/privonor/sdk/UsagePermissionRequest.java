/*
 * Starts watching the usage stats op for this package before opening the usage access settings, so
 * a grant made there reaches the UsagePermissionCallback. From an activity, the settings open for
 * a result with the stored request code, and the watch is tied to that activity's lifecycle. From
 * another context they open in a new task with no such cleanup.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
            stopWatchingOnDestroy((Activity) context, appOps);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a context that is not an activity needs NEW_TASK, or
            // Android refuses it.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void stopWatchingOnDestroy(final Activity activity, final AppOpsManager appOps) {
        final Application application = activity.getApplication();
        // The hook fires for every activity in the app, so it acts only on the requesting
        // activity's own instance and then unregisters itself.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    appOps.stopWatchingMode(callback);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
