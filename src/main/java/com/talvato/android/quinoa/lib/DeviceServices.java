/*
 * Answers device-state questions (WiFi, location, Play services, battery, power saving,
 * connectivity, standby bucket, status-bar notifications) through the QuinoaContext given at
 * construction. Many queries catch failures and return a fallback such as false, -1 or null
 * instead of throwing. It also keeps a per-install identifier, a random UUID, in the "SenseUser"
 * preferences under "senseUserId": getSenseId reuses it or creates one, and generateAndSaveSenseId
 * always replaces it.
 */
package com.talvato.android.quinoa.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.RequiresPermission;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.battery.BatteryLevelQueryableComponent;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

import java.util.UUID;

public class DeviceServices {

    private static final Tracer TRACER = new Tracer("DeviceServices");

    /**
     * Scales the level/scale fraction into a percentage.
     */
    private static final float ONE_HUNDRED_PERCENT = 100f;

    private QuinoaContext quinoaContext;

    public DeviceServices(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    @SuppressWarnings("ResourceType")
    @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
    public boolean isWifiEnabled() {
        try {
            // Returns false when the call throws, e.g. for a missing permission or a null manager.
            return quinoaContext.getWifiManager().isWifiEnabled();
        } catch (Exception e) {
            TRACER.traceWarning("Error retrieving Wifi enabled status", e);
        }

        return false;
    }

    public boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = quinoaContext.getConnectivityManager();
            if (connectivityManager == null) {
                return false;
            }

            // On devices without WiFi getNetworkInfo can return null; the resulting
            // NullPointerException falls to the general catch and yields false.
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (SecurityException e) {
            TRACER.trace("ACCESS_NETWORK_STATE permission is missing in AndroidManifest.xml");
            // Unlike the other failures, a missing permission answers true, so callers do not
            // block on WiFi when the state cannot be read.
            return true; // assume WiFi is connected if permissions are missing
        } catch (Exception e) {
            TRACER.trace("Error retrieving Wifi status");
            return false;
        }
    }

    public boolean isWifiConnectedToAp() {
        try {
            NetworkInfo networkInfo = quinoaContext.getConnectivityManager().getActiveNetworkInfo();

            // True only when WiFi is the active network; a connected WiFi that is not the default
            // network gives false here but true from isWifiConnected.
            return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            TRACER.traceWarning("Error retrieving Wifi AP status", e);
        }

        return false;
    }

    public boolean isGpsEnabled() {
        try {
            return quinoaContext.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            TRACER.traceWarning("Is Gps enabled failed", e);
        }

        return false;
    }

    public boolean isNetworkLocationProviderEnabled() {
        try {
            return quinoaContext.getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            TRACER.traceWarning("Is network location enabled failed", e);
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    public boolean isLocationServicesEnabled() {
        try {
            // From KitKat on, LOCATION_MODE is read; getInt without a default throws if the
            // setting is absent, which the catch turns into false. Earlier releases count location
            // as on when the allowed-providers list is non-empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int locationMode = Settings.Secure.getInt(quinoaContext.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                String locationProviders = Settings.Secure.getString(quinoaContext.getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }
        } catch (Exception e) {
            TRACER.traceWarning("Is location services enabled failed", e);
        }

        return false;
    }

    public String getSenseId() {
        SharedPreferences prefs = quinoaContext.getSharedPreferences("SenseUser");
        String currentUserId = prefs.getString("senseUserId", null);

        // isEmpty covers both a missing key (null) and a stored empty string, so either case
        // creates a new id.
        if (TextUtils.isEmpty(currentUserId)) {
            currentUserId = createAndStoreNewUserId(prefs);
        }

        return currentUserId;
    }

    /**
     * Replaces any stored id, so later getSenseId calls return the new value.
     */
    public String generateAndSaveSenseId() {
        SharedPreferences prefs = quinoaContext.getSharedPreferences("SenseUser");
        return createAndStoreNewUserId(prefs);
    }

    public boolean isGooglePlayServicesAvailable() {
        try {
            int googlePlayStatus = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(quinoaContext.getContext());

            return googlePlayStatus == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            TRACER.traceWarning("Is Google Play Services available failed", e);
        } catch (NoSuchMethodError e) {
            TRACER.traceError(new Exception(e));
        }

        return false;
    }


    public int getGooglePlayServicesVersion() {
        try {
            PackageInfo googlePlayServicesPackage = quinoaContext.getContext()
                    .getPackageManager()
                    .getPackageInfo("com.google.android.gms", 0);

            // The installed package's version code; -1 when the package is not installed.
            return googlePlayServicesPackage.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // A warning, not an error: recording an error logs an event, which asks for this
            // version again.
            TRACER.traceWarning("Play services package not installed", e);
            return -1;
        }
    }

    public AdvertisingIdClient.Info getAdvertisingIdClientInfo(Context context) {
        try {
            // The Play services client throws when called on the main thread; this and any other
            // failure return null, so callers must check.
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            TRACER.traceWarning("Error while getting AdvertisingIdClient.Info", e);
        }

        return null;
    }

    private String createAndStoreNewUserId(SharedPreferences prefs) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following getSenseId sees the new id.
        String currentUserId = UUID.randomUUID().toString();

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("senseUserId", currentUserId);
        prefsEditor.apply();

        return currentUserId;
    }

    public boolean isAirplaneMode() {
        int airplaneMode;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Airplane mode is read from Global on API 17 and later and from System before that; a
            // missing setting defaults to 0, meaning off.
            airplaneMode = Settings.Global.getInt(quinoaContext.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        } else {
            //noinspection deprecation
            airplaneMode = Settings.System.getInt(quinoaContext.getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        }

        return airplaneMode != 0;
    }

    public boolean isBatteryPowerSaving() {
        // isPowerSaveMode exists only from Lollipop, so older devices always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        PowerManager powerManager = getPowerManager();
        if (powerManager != null) {
            return powerManager.isPowerSaveMode();
        }

        return false;
    }

    public float getBatteryLevel() {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without leaving a receiver registered.
        Intent batteryIntent = quinoaContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // -1 signals that the level or scale extra is absent; otherwise level 45 with scale 50
        // gives 45/50 × 100 = 90.0.
        if (level == -1 || scale == -1) {
            return -1;
        }

        return (((float) level) / (float) scale) * ONE_HUNDRED_PERCENT;
    }

    @NonNull
    @VisibleForTesting
    BatteryLevelQueryableComponent getBatteryLevelQueryableComponent(AppContext appContext) {
        return new BatteryLevelQueryableComponent(appContext);
    }

    @SuppressWarnings("ResourceType")
    @VisibleForTesting
    PowerManager getPowerManager() {
        return (PowerManager) quinoaContext.getContext().getSystemService(Context.POWER_SERVICE);
    }

    public boolean isConnectionValid() {
        ConnectivityManager networkConnectivity = quinoaContext.getConnectivityManager();

        // getActiveNetworkInfo reads the current state once, so all checks see the same snapshot.
        NetworkInfo activeNetworkInfo = networkConnectivity.getActiveNetworkInfo();
        // Checks one snapshot: a network counts as valid only if one is active, available and
        // connected.
        return activeNetworkInfo != null &&
                activeNetworkInfo.isAvailable() &&
                activeNetworkInfo.isConnected();
    }

    @SuppressWarnings("ResourceType")
    public int determineAppStandbyBucket() {
        // The standby bucket exists only from Android P; older releases or a missing manager
        // return 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) quinoaContext.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                return usageStatsManager.getAppStandbyBucket();
            }
        }
        return 0;
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Notification getNotification(int notificationId) {
        // Stays null when no active notification has the id, and always on releases below Oreo.
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If several active notifications share the id, the last one in the list wins.
            for (StatusBarNotification sbn : getNotificationManager().getActiveNotifications()) { // requires API 23
                if (sbn.getId() == notificationId) {
                    notification = sbn.getNotification();
                }
            }
        } else {
            // Below Oreo nothing is read; a warning is traced and an error event is logged, and
            // null is returned.
            DeviceServices.TRACER.traceWarning( "Warning- attempting to get Notification from Status Bar: Device running API level below Oreo");
            GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.VD_TRAVEL_FOREGROUND_NOTIFICATION_ERROR,this.getClass(), "getNotification", "Not loading notification from status bar on Android API < Oreo");
        }
        return notification;
    }

    private NotificationManager getNotificationManager() {
        return quinoaContext.getNotificationManager();
    }

}
