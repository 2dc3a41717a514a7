/*
 * Appends the OS version to a request's parameters, then the package name and the stored install
 * referrer when RalbetiaActivity.w holds a context.
 */
package com.ralbetia;

import android.content.Context;
import android.os.Build;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** The params that every request carries. */
final class CommonParams {

    static void add(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        // w stays null until RalbetiaActivity or the install receiver has run, so earlier requests
        // carry os_version only.
        Context context = RalbetiaActivity.w;
        if (context != null) {
            params.add(new BasicNameValuePair("app_id", context.getPackageName()));
            String referrer = context.getSharedPreferences(RalbetiaInstallReceiver.PREFS, Context.MODE_PRIVATE)
                    .getString("referrer", null);
            if (referrer != null)
                params.add(new BasicNameValuePair("referrer", referrer));
        }
    }
}
