/*
 * Keeps the bundle version read from the "applike-bundleloader" preferences and rereads it on each
 * received broadcast. The constructor performs the first load, so getVersion reflects stored data
 * right after construction; -1 means no version was stored.
 */
package io.belriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BundleVersionReceiver extends BroadcastReceiver implements VersionedBundle
{
    public final Logger logger;

    public boolean loaded;
    /** Whether the SDK registered this receiver, so that it unregisters it on destroy. */
    public boolean isRegistered;
    public int version;

    public BundleVersionReceiver(Context context, Logger logger) {
        this.logger = logger;
        this.version = -1;
        this.loaded = false;

        loadBundleInfo(context);
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any intent delivered here triggers a reload; the intent's contents are not inspected.
        loadBundleInfo(context);
    }

    public final void loadBundleInfo(Context context)
    {
        // Several keys are read into locals, but only the version is kept on the instance and
        // logged.
        SharedPreferences sp = context.getSharedPreferences("applike-bundleloader", Context.MODE_PRIVATE);

        String current_experiment = sp.getString("experiment", null);
        String current_path = sp.getString("current_path", null);
        String current_hash = sp.getString("current_hash", null);
        version = sp.getInt("version", -1);
        int current_app_version = sp.getInt("app_version", 0);
        int current_test_group = sp.getInt("test_group", 0);
        logger.debug("Loaded bundle version", new DefaultLoggerFieldsBuilder()
                .with("bundleVersion", version));
    }
}
