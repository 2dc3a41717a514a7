/*
 * Runs tasks on the Android main thread by posting them to a Handler on the main looper, so each
 * runs later, even when called from that thread. wrap returns a promise that forwards resolve and
 * reject the same way.
 */
package io.belriza;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements TaskExecutor {
    public final Handler handler;

    public MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void invoke(Runnable task) {
        handler.post(task);
    }

    @Override
    public void execute(Runnable task, RejectedTaskHandler onFailure) {
        invoke(task);
    }

    @Override
    public <V> Promise<V> wrap(Promise<V> promise) {
        return new Promise<V>() {
            @Override
            public void resolve(V v) {
                invoke(() -> promise.resolve(v));
            }

            @Override
            public void reject(Throwable t) {
                invoke(() -> promise.reject(t));
            }
        };
    }
}
