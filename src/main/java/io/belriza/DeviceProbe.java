package io.belriza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Reads facts about the device. */
public final class DeviceProbe {
    public static final DeviceProbe INSTANCE = new DeviceProbe();

    @SuppressWarnings("deprecation")
    public NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NetworkType.OFFLINE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NetworkType.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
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
}
