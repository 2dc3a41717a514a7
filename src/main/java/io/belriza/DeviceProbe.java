/*
 * Reads device and app facts from Android system services through one shared instance.
 * getNetworkType and getCountryIso catch runtime failures and return UNKNOWN or null instead of
 * throwing, and getAppVersion falls back to version 0 when package info is missing.
 */
package io.belriza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Reads facts about the device. */
public final class DeviceProbe {
    public static final DeviceProbe INSTANCE = new DeviceProbe();

    @SuppressWarnings("deprecation")
    public NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as OFFLINE.
            if (info == null || !info.isConnected()) {
                return NetworkType.OFFLINE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NetworkType.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile data is reported without its generation, as CELLULAR_UNKNOWN.
                    return NetworkType.CELLULAR_UNKNOWN;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NetworkType.ETHERNET;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return NetworkType.BLUETOOTH;
                case ConnectivityManager.TYPE_VPN:
                    return NetworkType.VPN;
                default:
                    return NetworkType.UNKNOWN;
            }
        } catch (RuntimeException e) {
            return NetworkType.UNKNOWN;
        }
    }

    /** The app's version: its version code, named by its version name. */
    public Version getAppVersion(Context context) {
        ContextInfo app = ContextInfo.from(context);
        // Without package info the version is PackedVersion(0L); otherwise CustomNamedEvent
        // carries the version code and name.
        return app == null ? new PackedVersion(0L) : new CustomNamedEvent(app.versionCode, app.versionName);
    }

    public String getAndroidId(Context context) {
        // Read straight from secure settings, with no catch around the lookup.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM's country code, or null when there is none. */
    public String getCountryIso(Context context) {
        try {
            String iso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            // An empty code and any runtime failure both give null.
            return StringUtils.isEmpty(iso) ? null : iso;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
