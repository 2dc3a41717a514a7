/*
 * Keeps process-wide static state for the SDK: the Application, a weak reference to the most
 * recently created or resumed activity, and a weak reference to the SDK instance. init registers
 * lifecycle callbacks once per Application, and setSdk calls init first, so activity tracking is
 * running before an SDK is stored.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Static entry of the SDK: follows the app's current activity from start, and holds the SDK built for the app. */
public class BelriZa {
    private static Application application;
    private static WeakReference<Activity> currentActivity;
    private static WeakReference<BelriZaSdk> sdk;

    public static synchronized void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Repeat calls with the same Application return early, so the callbacks are registered
        // only once.
        if (application == app) {
            return;
        }
        application = app;
        currentActivity = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the current activity's destruction clears it; destroying an older activity
                // leaves a newer one in place.
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static synchronized void setSdk(Application app, BelriZaSdk instance) {
        init(app);
        // Held weakly, so the stored SDK can be collected once nothing else references it.
        sdk = new WeakReference<>(instance);
    }

    public static Activity getCurrentActivity() {
        // Read once into a local, so the null check and get use the same reference even if a
        // callback replaces it meanwhile.
        WeakReference<Activity> ref = currentActivity;
        return ref == null ? null : ref.get();
    }
}
