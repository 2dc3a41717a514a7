package com.ralbetia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class AndUtil {

    /** True when USB debugging is on and the device is connected over USB. */
    static Boolean hasClients(Context context) {
        boolean adb = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        Intent usb = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        return adb && usb != null && usb.getBooleanExtra("connected", false);
    }

    /** Milliseconds from now until an HTTP date, or null if it is not one. */
    static Long getMilliDate(String date) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date).getTime()
                    - System.currentTimeMillis();
        } catch (Exception e) {
            return null;
        }
    }
}
