package com.talvato.android.quinoa.lib;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

/**
 * This class abstracts out the common behaviour of an IntentService that interacts with
 * Sense360
 *
 */
public abstract class BaseIntentService extends IntentService {

    protected final Tracer tracer;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public BaseIntentService(String name) {
        super(name);
        // The service name doubles as the tracer tag.
        tracer = new Tracer(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failed init is traced so the service still starts. The availability check then
            // decides whether to run.
            initSense360();
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            tracer.traceWarning("Intent is null. Skipping execution...");
            return;
        }

        try {
            ServiceController serviceController = getServiceController(getQuinoaContext());
            // Availability is checked on the IntentService worker thread for each intent.
            if (serviceController.serviceIsAvailableForRunning()) {
                Runnable intentServiceRunnable = getRunnable(intent);
                // handleIntent runs on its own thread and onHandleIntent waits for it to finish.
                // Intents handed in one after another are therefore handled one at a time.
                Thread thread = new Thread(intentServiceRunnable);
                thread.start();
                thread.join();
            } else {
                tracer.traceWarning("SDK is not available to run. Skipping execution...");
            }
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    @NonNull
    @VisibleForTesting
    Runnable getRunnable(Intent intent) {
        return new IntentServiceRunnable(intent);
    }

    @VisibleForTesting
    void initSense360() {
        Sense360Internal.init(getApplicationContext());
    }

    public QuinoaContext getQuinoaContext() {
        return new QuinoaContext(getApplicationContext());
    }

    @VisibleForTesting
    ServiceController getServiceController(QuinoaContext quinoaContext) {
        return ServiceControllerBuilder.build(quinoaContext);
    }

    protected abstract void handleIntent(@NonNull Intent intent);

    protected class IntentServiceRunnable implements Runnable {
        private final Intent intent;

        IntentServiceRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try  {
                handleIntent(intent);
            } catch (Exception ex) {
                tracer.traceError(ex);
            } catch (IncompatibleClassChangeError ex) {
                // IncompatibleClassChangeError is an Error, not an Exception. It is caught
                // separately and wrapped for tracing.
                tracer.traceError(new Exception(ex));
            }
        }
    }
}
