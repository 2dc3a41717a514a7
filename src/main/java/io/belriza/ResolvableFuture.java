/*
 * Wraps a Task2 in a FutureTask. Running the future calls the task with a promise and blocks until
 * resolve or reject sets the shared done flag. get() refuses to run on the main thread.
 */
package io.belriza;

import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResolvableFuture<V> extends FutureTask<V> implements Promise<V> {
    public final AtomicBoolean done;

    public ResolvableFuture(Task2<V> task) {
        this(task, new AtomicBoolean(false), new ArrayList<>(1));
    }

    /**
     * The promise list is filled after super() because this cannot be used earlier. The callable
     * reads its first element, a SingleResolvePromise over this future.
     */
    private ResolvableFuture(Task2<V> task, AtomicBoolean doneFlag, ArrayList<Promise<V>> promise) {
        super(new ScheduledSubmitCallable(task, promise, doneFlag));
        this.done = doneFlag;
        promise.add(new SingleResolvePromise<>(this));
    }

    /**
     * Caches the main thread id in TimestampHolder.lastValue, where -1 means not yet read, and
     * throws when the caller is that thread.
     */
    public final void ensureNotMainThread() {
        if (TimestampHolder.lastValue == -1L) {
            TimestampHolder.lastValue = Looper.getMainLooper().getThread().getId();
        }
        if (Thread.currentThread().getId() == TimestampHolder.lastValue) {
            throw new IllegalArgumentException("Must not be called on the main application thread");
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        ensureNotMainThread();
        return super.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        ensureNotMainThread();
        return super.get(timeout, unit);
    }

    @Override
    public void reject(Throwable error) {
        // The outcome is set on the future first. The callable's later null return cannot
        // overwrite it, because a FutureTask completes only once.
        setException(error);
        done.set(true);
        synchronized (done) {
            done.notifyAll();
        }
    }

    @Override
    public void resolve(V result) {
        set(result);
        done.set(true);
        synchronized (done) {
            done.notifyAll();
        }
    }
}
