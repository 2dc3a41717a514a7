/*
 * Reads the device's battery, screen, device type and root state once, in the constructor, and
 * keeps them with the application context and the SDK's preferences file; the values do not update
 * afterwards.
 */
package io.privonor.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.BatteryManager;
import android.util.DisplayMetrics;

import io.privonor.core.net.ClientContext;

import java.io.File;

/**
 * The SDK's view of the device and its stored state, read when it is created; the error reports
 * take their device, os, app and user contexts from it.
 */
public class SdkConfig implements ClientContext {
    public static final String PREFERENCES = "privonor";

    public final Context context;
    public final SharedPreferences storage;
    public final Double batteryLevel;
    public final Boolean charging;
    public final Point screenSize;
    public final String deviceType;
    public final Boolean rooted;

    public SdkConfig(Context context) {
        this.context = context.getApplicationContext();
        this.storage = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Intent battery = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Registering a null receiver for the sticky battery intent returns its last value without
        // listening; a missing intent or extra gives -1.
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level as a percentage: level 45 on scale 50 gives 90.0, while a negative level or a
        // scale of zero or less gives null.
        this.batteryLevel = level < 0 || scale <= 0 ? null : 100.0 * level / scale;
        this.charging = battery == null ? null : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        this.screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        // Width in dp of the screen's smallest side: 600 or more is a tablet, 599 a phone.
        this.deviceType = this.context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
        this.rooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
