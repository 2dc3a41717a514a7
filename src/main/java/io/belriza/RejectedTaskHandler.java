package io.belriza;

import java.util.concurrent.RejectedExecutionException;

/** Called when an executor refuses a task, e.g. while the SDK shuts down. */
public interface RejectedTaskHandler {
    void handleRejectedExecution(RejectedExecutionException e);
}
