package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

/**
 * A base receiver that does not block the {@link android.content.BroadcastReceiver#onReceive(Context, Intent)} thread.
 * <br/>
 * The actual implementation is run on a worker thread.
 *
 */
public abstract class BaseAsyncReceiver extends BaseReceiver {

    public BaseAsyncReceiver(String tag) {
        super(tag);
    }

    /**
     * Base method for executing code on a worker thread.
     *
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    @WorkerThread
    public abstract void receiveAsync(Context context, @NonNull Intent intent);

    @Override
    public void receive(final Context context, @NonNull final Intent intent) {
        // goAsync keeps the broadcast alive after receive returns. The worker must call finish
        // exactly once.
        final PendingResult pendingResult = goAsync();
        final Thread workerThread = createWorkerThread(context, intent, pendingResult);
        workerThread.start();
    }

    @VisibleForTesting
    Thread createWorkerThread(final Context context, final Intent intent, final PendingResult pendingResult) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lock is the runtime class, not the instance, so receiveAsync calls of
                    // the same subclass run one at a time even across separate receiver instances.
                    synchronized (BaseAsyncReceiver.this.getClass()) {
                        receiveAsync(context, intent);
                    }
                } catch (Exception ex) {
                    tracer.traceError(ex);
                } finally {
                    // finish runs in finally so the broadcast is released even when receiveAsync
                    // throws.
                    pendingResult.finish();
                }
            }
        });
    }
}
