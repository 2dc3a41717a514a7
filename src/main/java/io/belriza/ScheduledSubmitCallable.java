package io.belriza;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a Task2 and waits for its promise. (Kind 1, which submits to a Firebase executor, belongs to
 * another library and is not built.)
 */
final class ScheduledSubmitCallable implements Callable {
    public final int kind;
    public final Object task;
    public final Object promises;
    public final Object done;

    @Override
    public final Object call() throws InterruptedException {
        switch (this.kind) {
            default:
            case 0:
                Task2 task = (Task2) this.task;
                List list = (List) this.promises;
                AtomicBoolean done = (AtomicBoolean) this.done;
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


    public ScheduledSubmitCallable(Task2 task, List promises, AtomicBoolean done) {
        this.kind = 0;
        this.task = task;
        this.promises = promises;
        this.done = done;
    }
}
