package io.belriza;

/**
 * Decides where tasks run and where promise callbacks are delivered.
 */
public interface TaskExecutor {
    /**
     * Invokes the given task.
     * @param task a task to invoke
     */
    void invoke(Runnable task);

    /**
     * Directs the given task for execution.
     * @param task the task to execute
     * @param onFailure the failure handler
     */
    void execute(Runnable task, RejectedTaskHandler onFailure);

    <V> Promise<V> wrap(Promise<V> promise);
}
