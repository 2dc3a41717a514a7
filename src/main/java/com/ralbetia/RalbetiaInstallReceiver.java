package com.ralbetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the install referrer, which the app forwards to it, for the requests' common params. */
public class RalbetiaInstallReceiver extends BroadcastReceiver {

    static final String PREFS = "ralbetia";

    @Override
    public void onReceive(Context context, Intent intent) {
        RalbetiaActivity.w = context.getApplicationContext();
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
    }
}
