/*
 * Handles broadcasts that restart the SDK or switch it on or off, doing the work on a background
 * thread that runs beyond onReceive. The worker initialises the SDK, logs a restart event and
 * reads the stored started flag. It then starts, stops or starts unconditionally depending on the
 * action, and always releases the broadcast when it finishes. The package-visible helpers wrap
 * static calls and object creation so tests can replace them.
 */
package com.talvato.android.quinoa.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

public class RestartReceiver extends BroadcastReceiver {
    private final Tracer tracer = new Tracer(RestartReceiver.class.getSimpleName());
    /**
     * These two actions are compared against the incoming intent's action; any other action leads
     * to an unconditional start.
     */
    public static final String ACTION_FORCE_START = "com.talvato.android.quinoa.lib.intent.action.FORCE_START";
    public static final String ACTION_FORCE_STOP = "com.talvato.android.quinoa.lib.intent.action.FORCE_STOP";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (intent != null) {
                // goAsync must be called here, inside onReceive, and the returned PendingResult
                // keeps the broadcast open until the worker finishes it.
                Thread workerThread = createWorkerThread(context, intent, goAsync());

                workerThread.start();
            } else {
                tracer.traceWarning("Intent is null. Skipping execution...");
            }
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    @VisibleForTesting
    Thread createWorkerThread(final Context context, final Intent intent, final PendingResult pendingResult) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processRestart(context, intent);
                } catch (Exception ex) {
                    tracer.traceError(ex);
                } finally {
                    // Finishing in finally releases the broadcast even when processing throws;
                    // otherwise it would stay pending until the system times it out.
                    pendingResult.finish();
                }
            }
        });
    }

    @VisibleForTesting
    void processRestart(Context context, @NonNull Intent intent) {
        // Initialisation runs before the action is traced, the event is logged and the stored
        // state is read.
        initSense360(context);

        tracer.trace("On Receive - package=" + context.getPackageName() + ",action=" + intent.getAction());

        GeneralEventLogger.INSTANCE.logNoLoc(EventTypes.RESTART_SDK, this.getClass(), "receiveAsync", intent.getAction());

        SdkManager sdkManager = getSdkManager(context);

        // For example, FORCE_START while the flag is already true does nothing, and FORCE_STOP
        // while it is false does nothing.
        if (ACTION_FORCE_START.equals(intent.getAction())) {
            if (!sdkManager.isSdkStarted()) {
                tracer.trace("Starting SDK via server");

                startSdk(context, sdkManager.isInDebugMode());
            }
        } else if (ACTION_FORCE_STOP.equals(intent.getAction())) {
            if (sdkManager.isSdkStarted()) {
                tracer.trace("Stopping SDK via server");

                stopSdk(context);
            }
        } else {
            // Any other action starts the SDK without checking the started flag, using the stored
            // debug mode.
            startSdk(context, sdkManager.isInDebugMode());
        }
    }

    @VisibleForTesting
    void initSense360(Context context) {
        Sense360Internal.init(context);
    }

    @VisibleForTesting
    void startSdk(Context context, boolean debugMode) {
        Sense360Internal.start(context, debugMode);
    }

    @VisibleForTesting
    void stopSdk(Context context) {
        Sense360Internal.stop(context);
    }

    @VisibleForTesting
    SdkManager getSdkManager(Context context) {
        // Each call creates a new wrapper and manager over the same preferences store.
        QuinoaContext quinoaContext = new QuinoaContext(context);

        return new SdkManager(quinoaContext);
    }
}
