package io.belriza;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a Task2 and waits for its promise. (The first commit's kind 1, which submitted to a Firebase
 * executor, belongs to another library and is left out.)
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


    public ScheduledSubmitCallable(Task2 task2, List list, AtomicBoolean atomicBoolean) {
        this.kind = 0;
        this.arg0 = task2;
        this.arg1 = list;
        this.arg2 = atomicBoolean;
    }
}
