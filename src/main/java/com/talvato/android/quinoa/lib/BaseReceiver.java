package com.talvato.android.quinoa.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

/**
 * Base receiver that abstracts out common functionality when interacting with sense 360.
 *
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    protected final Tracer tracer;

    /**
     * The tag is used only for the tracer.
     */
    public BaseReceiver(String tag) {
        tracer = new Tracer(tag);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Init runs before the null check, so a null intent still initialises Sense360.
            // Exceptions from init or receive are traced, never thrown out of onReceive.
            initSense360(context);

            if (intent != null) {
                receive(context, intent);
            } else {
                tracer.traceWarning("Intent is null. Skipping execution...");
            }

        } catch (Exception ex) {
            tracer.traceError(ex);
        }

    }

    @VisibleForTesting
    void initSense360(Context context) {
        Sense360Internal.init(context);
    }

    /**
     * Receive a broadcast Intent.
     *
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    public abstract void receive(Context context, @NonNull Intent intent);
}
