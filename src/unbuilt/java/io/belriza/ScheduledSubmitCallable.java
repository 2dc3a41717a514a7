package io.belriza;

import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.firebase.concurrent.DelegatingScheduledFuture;

import io.privonor.core.net.b$$ExternalSyntheticLambda0;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * kind selects the behaviour: 0 runs a Task2 and waits for its promise, any other value submits to
 * the delegate executor.
 */
final class ScheduledSubmitCallable implements Callable {
    public final int kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    @Override
    public final Object call() throws InterruptedException {
        switch (this.kind) {
            default:
                DelegatingScheduledExecutorService delegatingScheduledExecutorService = (DelegatingScheduledExecutorService) this.arg0;
                Callable callable = (Callable) this.arg1;
                DelegatingScheduledFuture.Completer completer = (DelegatingScheduledFuture.Completer) this.arg2;
                return delegatingScheduledExecutorService.delegate.submit(new b$$ExternalSyntheticLambda0(callable, completer));
            case 0:
                Task2 task = (Task2) arg0;
                List list = (List) arg1;
                AtomicBoolean done = (AtomicBoolean) arg2;
                task.execute((Promise) list.get(0));
                // Wait until the task resolved or rejected its promise
                synchronized (done) {
                    while (!done.get()) {
                        done.wait();
                    }
                    return null;
                }
        }
    }

    public ScheduledSubmitCallable(DelegatingScheduledExecutorService delegatingScheduledExecutorService, Callable callable, DelegatingScheduledFuture.Completer completer) {
        this.kind = 1;
        this.arg0 = delegatingScheduledExecutorService;
        this.arg1 = callable;
        this.arg2 = completer;
    }

    public ScheduledSubmitCallable(Task2 task2, List list, AtomicBoolean atomicBoolean) {
        this.kind = 0;
        this.arg0 = task2;
        this.arg1 = list;
        this.arg2 = atomicBoolean;
    }
}
