/*
 * Wraps one Android Context so the rest of the library gets system services, intents, pending
 * intents, preference stores, package details, Play services clients and file paths from a single
 * object instead of calling the context directly. Most methods hand one call straight to the
 * wrapped context and return its result. Package and metadata lookups catch their failures, trace
 * them and return null or a fallback such as an empty string or -1, so callers must check for
 * those values. The wrapped context is the only state, and equality and hashing depend on it
 * alone.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.events.EventItemTypes;
import com.talvato.android.quinoa.lib.preferences.MultiProcessSharedPreferences;

import java.io.File;

public class QuinoaContext {
    /**
     * One tracer shared by all instances; it records failed package, metadata and launcher-intent
     * lookups.
     */
    private static final Tracer TRACER = new Tracer(QuinoaContext.class.getSimpleName());

    /**
     * Set once by the constructor and never reassigned here; equals and hashCode still handle a
     * null value.
     */
    private Context context;

    public QuinoaContext(Context context) {
        this.context = context;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Uses request code 0 and FLAG_UPDATE_CURRENT, so a second call for the same service class
     * matches the existing PendingIntent and replaces its extras rather than creating a separate
     * one.
     */
    public PendingIntent createPendingIntent(Class intentClass) {
        return PendingIntent.getService(context, 0, createIntent(intentClass),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The caller's request code keeps pending intents apart when their intents would otherwise
     * match, for example two alarms aimed at the same service.
     */
    public PendingIntent createPendingIntent(Intent intent, int requestCode) {
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast pending intents always use request code 0 here, so only the intent and the flags
     * tell them apart.
     */
    public PendingIntent createBroadcastPendingIntent(Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public PendingIntent createBroadcastPendingIntent(Intent intent) {
        return createBroadcastPendingIntent(intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Intent createIntent(Class intentClass) {
        return new Intent(context, intentClass);
    }

    /**
     * The intent has an action but no component, so the system resolves who receives it from
     * registered filters.
     */
    public Intent createIntent(String action) {
        return new Intent(action);
    }

    /**
     * Fetched through the application context, not the wrapped one, so the manager is not tied to
     * a shorter-lived activity or service context.
     */
    public WifiManager getWifiManager() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Looks up this app's own package with no extra flags; a NameNotFoundException is traced and
     * becomes null.
     */
    @Nullable
    public PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TRACER.trace("Error while getting PackageInfo");
            return null;
        }
    }

    /**
     * Same lookup, but the caller passes PackageManager flags; getApplicationInfo(int) uses this
     * with GET_META_DATA.
     */
    @Nullable
    public PackageInfo getPackageInfo(int flag) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            TRACER.trace("Error while getting PackageInfo");
            return null;
        }
    }

    /**
     * Returns an empty string when package info is unavailable, so callers never receive null.
     */
    public String getAppVersion() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo != null ? packageInfo.versionName : "";
    }

    /**
     * Returns -1 when package info is unavailable, which callers can check to tell that case
     * apart.
     */
    public int getAppVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

    /**
     * Any exception during the lookup is traced and turned into null, so callers must null-check
     * the result.
     */
    public ConnectivityManager getConnectivityManager() {
        try {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ex) {
            TRACER.trace("Error retrieving Wifi status");
            return null;
        }
    }

    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the current sticky intent when the filter matches one, otherwise null, exactly as
     * Context.registerReceiver does.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * The default store is a multi-process store under a fixed name, not the platform's default
     * preferences file.
     */
    public SharedPreferences getDefaultSharedPreferences() {
        return getMultiProcessSharedPreferences("sense360_default");
    }

    /**
     * A plain private platform preferences file, separate from the multi-process stores below even
     * when the name is the same.
     */
    public SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper object over the named store.
     */
    public SharedPreferences getMultiProcessSharedPreferences(String name) {
        return new MultiProcessSharedPreferences(context, name);
    }

    public GoogleApiClient.Builder createGoogleApiClientBuilder() {
        return new GoogleApiClient.Builder(context);
    }

    /**
     * Adds each API in the order given and builds the client; build() does not connect, so the
     * caller must connect it before use.
     */
    public GoogleApiClient buildGoogleApiClient(Api... apiList) {
        GoogleApiClient.Builder builder = createGoogleApiClientBuilder();
        for (Api item : apiList) {
            builder.addApi(item);
        }
        return builder.build();
    }

    public void startService(Intent intent) {
        context.startService(intent);
    }

    /**
     * Available only on API 26 and later; the started service must then promote itself with
     * startForeground within the platform's time limit.
     */
    @RequiresApi(api = VERSION_CODES.O)
    public void startForegroundService(Intent intent) {
        context.startForegroundService(intent);
    }

    public void stopService(Intent intent) {
        context.stopService(intent);
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    /**
     * The app's private files directory plus a fixed subfolder. The trailing slash lets
     * getEventDirectory append a relative folder name directly.
     */
    public String getFilesDirectoryPath() {
        return context.getFilesDir().getAbsolutePath() + "/sense360/";
    }

    /**
     * Only builds the File object and does not create the directory. For example, if the files dir
     * is /data/x/files and the local directory is "visits", the path ends in /visits under the
     * fixed subfolder.
     */
    public File getEventDirectory(EventItemTypes eventType) {
        return new File(getFilesDirectoryPath() + eventType.getLocalDirectory());
    }

    public String getAppId() {
        return getApplicationInfo().packageName;
    }

    public Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    /**
     * Each call returns a new helper bound to this wrapper.
     */
    public SensorHelper getSensorHelper() {
        return new SensorHelper(this);
    }

    public NotificationCompat.Builder createNotificationBuilder() {
        return new NotificationCompat.Builder(context);
    }

    public GcmNetworkManager getGcmNetworkManager() {
        return GcmNetworkManager.getInstance(context);
    }

    /**
     * Requires API 21, where JOB_SCHEDULER_SERVICE exists; the lookup goes through the generic
     * getSystemService wrapper.
     */
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public JobScheduler getJobScheduler() {
        return (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public ApplicationInfo getApplicationInfo() {
        return context.getApplicationInfo();
    }

    /**
     * When getPackageInfo(flag) returns null, reading its applicationInfo throws
     * NullPointerException. That exception is caught, traced and turned into a null result.
     */
    @Nullable
    public ApplicationInfo getApplicationInfo(int flag) {
        PackageInfo packageInfo = getPackageInfo(flag);

        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageInfo.applicationInfo;
        } catch (NullPointerException e) {
            TRACER.trace("Error while getting ApplicationInfo");
            return null;
        }

        return applicationInfo;
    }

    public Context getContext() {
        return context;
    }


    public NotificationManagerCompat getNotificationManagerCompat() {
        return NotificationManagerCompat.from(context);
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public FusedLocationProviderClient getFusedLocationProviderClient() {
        return LocationServices.getFusedLocationProviderClient(context);
    }

    public ActivityRecognitionClient getActivityRecognitionClient() {
        return ActivityRecognition.getClient(context);
    }

    /**
     * Hashes the wrapped context, or returns 0 when it is null, so the result stays consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        return context != null ? context.hashCode() : 0;
    }

    /**
     * Two wrappers are equal when they are of exactly the same class and wrap equal contexts, or
     * both wrap null. Comparing getClass means a subclass never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuinoaContext that = (QuinoaContext) o;

        return context != null ? context.equals(that.context) : that.context == null;
    }

    /**
     * Returns the manifest meta-data bundle. The result is null when the app-info lookup fails and
     * the NullPointerException is caught, and also when the manifest declares no meta-data,
     * because metaData is then null.
     */
    @Nullable
    public Bundle getApplicationMetaData() {
        ApplicationInfo applicationInfo = getApplicationInfo(PackageManager.GET_META_DATA);

        Bundle bundle = null;
        try {
            bundle = applicationInfo.metaData;
        } catch (NullPointerException e) {
            TRACER.traceWarning("Failed to load meta-data:", e);
            bundle = null;
        }

        return bundle;
    }

    public String getAppName() {
        ApplicationInfo applicationInfo = getApplicationInfo();

        // A labelRes of 0 means the label was given as literal text; otherwise the string resource
        // is resolved in the current locale.
        return applicationInfo.labelRes == 0
                ? applicationInfo.nonLocalizedLabel.toString()
                : context.getString(applicationInfo.labelRes);
    }

    /**
     * Creates a low-importance channel with no sound, lights or vibration. Creating a channel
     * again with an existing id does not change those settings on the platform.
     */
    @RequiresApi(api = VERSION_CODES.O)
    public void createNotificationChannel(String channelId, String channelName) {
        NotificationManager notificationManager = getNotificationManager();

        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * The package manager returns null when the app has no launcher activity, and any exception is
     * also turned into null.
     */
    @Nullable
    public Intent getLaunchIntentForApp() {
        try {
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } catch (Exception ex) {
            TRACER.trace("Error while getting Launcher intent");
            return null;
        }
    }
}
