/*
 * Runs each start request of a started service on its own background thread, not on the main
 * thread. onCreate builds the shared context and a HandlerThread with a handler. onStart and
 * onStartCommand record the start id and action, then processOnStart posts the intent as a
 * message. The handler checks the service controller on the worker thread and either calls
 * startCommand or stops the service. onCreate, onDestroy, onLowMemory and onTrimMemory log a
 * structured event, call the matching abstract hook and catch its exceptions, so a subclass
 * failure is traced rather than thrown to the system.
 */
package com.talvato.android.quinoa.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("PMD.RedundantModifier")
public abstract class BaseService extends Service {

    /**
     * Stays null if onCreate throws before createQuinoaContext returns; the handler passes this
     * field to getServiceController for every message.
     */
    protected QuinoaContext quinoaContext;

    /**
     * Volatile so values written in onCreate are seen from other threads; both fields stay null if
     * onCreate fails before the thread starts, and processOnStart and onDestroy check for that.
     */
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;

    // used for structured logging
    private String intentAction;
    /**
     * Overwritten on every start, so logRecord reports the latest start and not the one the worker
     * is handling; before any start it logs action null and start id 0.
     */
    private int startId;

    /**
     * Tagged with the runtime subclass's simple name, not with this class's name.
     */
    protected Tracer tracer = new Tracer(getClass().getSimpleName());

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            logRecord(EventTypes.SERVICE_CREATE, "onCreate", null);
            tracer.trace("onCreate");

            // Order matters: the context must exist before the handler runs, and any throw here
            // skips every later step, leaving serviceHandler null.
            initSense360();
            quinoaContext = createQuinoaContext();

            // Named after the subclass, e.g. "Service[UploadService]" for a subclass named
            // UploadService, which makes the worker identifiable in thread dumps.
            HandlerThread thread = new HandlerThread("Service[" + getClass().getSimpleName() + "]");
            thread.start();

            serviceLooper = thread.getLooper();
            serviceHandler = new ServiceHandler(serviceLooper);

            // Runs last, so subclass setup can use quinoaContext; if it throws, the handler
            // already exists and later starts are still dispatched.
            create();
        } catch (Exception e) {
            logRecord(EventTypes.SERVICE_ERROR, "onCreate", e.getMessage());
            tracer.traceError(e);
        }
    }

    /**
     * @deprecated Use {@link BaseService#onStartCommand(Intent intent, int flags, int startId)}
     * if running on Android API level >= 5; where Android API level can be checked using
     * {@link Build.VERSION#SDK_INT}. If running on Android API level < 5,
     * this onStart method will still be called.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        tracer.trace("onStart");

        this.startId = startId;
        // A null intent (possible on restarts) is logged with an empty action instead of null.
        intentAction = intent != null ? intent.getAction() : "";

        logRecord(EventTypes.SERVICE_START, "onStart", null);

        // The legacy callback has no flags, so 0 is passed.
        processOnStart(intent, 0, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tracer.trace("onStartCommand");

        this.startId = startId;
        intentAction = intent != null ? intent.getAction() : "";

        logRecord(EventTypes.SERVICE_START, "onStartCommand", null);

        processOnStart(intent, flags, startId);

        // The system will not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        tracer.trace("onDestroy");
        try {
            logRecord(EventTypes.SERVICE_DESTROY, "onDestroy", null);
            if (serviceLooper != null) {
                // Quitting drops any messages still queued, so pending startCommand calls never
                // run after destroy.
                serviceLooper.quit();
            }

            destroy();
        } catch (Exception e) {
            logRecord(EventTypes.SERVICE_ERROR, "onDestroy", e.getMessage());
            tracer.traceError(e);
        } finally {
            // In finally so platform teardown runs even when destroy or logging throws.
            super.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            logRecord(EventTypes.SERVICE_PERFORMANCE, "onLowMemory", null);
            tracer.trace("onLowMemory");

            lowMemory();
        } catch (Exception e) {
            logRecord(EventTypes.SERVICE_ERROR, "onLowMemory", e.getMessage());
            tracer.traceError(e);
        } finally {
            super.onLowMemory();
        }
    }

    public void onTrimMemory(int level) {
        try {
            logRecord(EventTypes.SERVICE_PERFORMANCE, "onTrimMemory", null);
            tracer.trace("onTrimMemory: " + level);

            trimMemory(level);
        } catch (Exception e) {
            logRecord(EventTypes.SERVICE_ERROR, "onTrimMemory", e.getMessage());
            tracer.traceError(e);
        } finally {
            super.onTrimMemory(level);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; any bind attempt fails with this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @VisibleForTesting
    void processOnStart(Intent intent, int flags, int startId) {
        if (serviceHandler == null) {
            // onCreate failed before the worker thread was set up, so no work can run.
            tracer.traceWarning("Service was not created properly. Stopping...");
            stopSelf(startId);
            return;
        }
        // Packs flags into arg1, startId into arg2 and the intent into obj; handleMessage reads
        // the same slots back.
        Message message = serviceHandler.obtainMessage();
        message.arg1 = flags;
        message.arg2 = startId;
        message.obj = intent;
        serviceHandler.sendMessage(message);
    }

    @VisibleForTesting
    public void initSense360() {
        Sense360Internal.init(getApplicationContext());
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public QuinoaContext createQuinoaContext() {
        return new QuinoaContext(getApplicationContext());
    }

    public QuinoaContext getQuinoaContext() {
        return quinoaContext;
    }

    @VisibleForTesting
    Looper getServiceLooper() {
        return serviceLooper;
    }

    @VisibleForTesting
    void setServiceLooper(Looper serviceLooper) {
        this.serviceLooper = serviceLooper;
    }

    @VisibleForTesting
    Tracer getTracer() {
        return tracer;
    }

    @VisibleForTesting
    ServiceController getServiceController(QuinoaContext quinoaContext) {
        return ServiceControllerBuilder.build(quinoaContext);
    }

    // CALL ABSTRACT METHODS ---------------------------------

    protected abstract void create();

    @WorkerThread
    protected abstract void startCommand(Intent intent, int flags, int startId);

    public abstract void destroy();

    protected abstract void lowMemory();

    protected abstract void trimMemory(int level);

    public GeneralEventLogger getGeneralEventLogger() {
        return GeneralEventLogger.INSTANCE;
    }

    /**
     * Builds the event fields from the last start's action and id; errorMessage is null except for
     * error events. Any logging failure goes only to logcat, so it cannot break a lifecycle
     * callback.
     */
    private void logRecord(EventTypes eventType, String methodName, String errorMessage) {
        try {
            Map<String, String> messageMap = new HashMap<>();

            messageMap.put("service_type", "Service");
            messageMap.put("action", intentAction);
            messageMap.put("start_id", startId + "");
            messageMap.put("error_message", errorMessage);

            getGeneralEventLogger().logNoLoc(eventType, getClass(), methodName, messageMap);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "logRecordFailed: " + e.getMessage());
        }
    }

    /**
     * Runs on the HandlerThread, so startCommand is serialized: each start waits for the previous
     * one to finish.
     */
    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            tracer.trace("handleMessage");
            try {
                // A controller is built for each message, so the stopped state is rechecked at
                // every start.
                if (getServiceController(quinoaContext).serviceIsAvailableForRunning()) {
                    Intent intent = (Intent) message.obj;
                    startCommand(intent, message.arg1, message.arg2);
                } else {
                    tracer.traceWarning("SDK is in stopped state but service was started. Stopping...");
                    // stopSelf() without an id stops the service even if newer start requests are
                    // still queued.
                    stopSelf();
                }
            } catch (Exception e) {
                tracer.traceError(e);
                stopSelf();
            }
        }
    }
}
