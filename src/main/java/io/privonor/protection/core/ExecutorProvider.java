package io.privonor.protection.core;

import io.privonor.core.net.ExecutorType;
import io.privonor.protection.CallbackHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Returns the ExecutorService of {@link ExecutorPools} for a given {@link ExecutorType}
 */
public class ExecutorProvider {
    /**
     * Lazy creation is synchronized, so two threads on first use share one instance.
     */
    public static volatile ExecutorProvider instance;
    public final ExecutorSet executors = new ExecutorPools();

    public static ExecutorProvider getInstance() {
        if (instance == null) {
            synchronized (ExecutorProvider.class) {
                if (instance == null) {
                    instance = new ExecutorProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the executor for the given {@link ExecutorType} by its ordinal.
     *
     * @param executorType is {@link ExecutorType} selecting the executor
     * @return {@link ExecutorService} that can be used to execute tasks
     */
    public ExecutorService getExecutor(ExecutorType executorType) {
        // The mapping depends on the declaration order of ExecutorType: ordinal 0 maps to io, 2 to
        // default, and any other ordinal to disk. Reordering the constants changes the routing.
        switch (executorType.ordinal()) {
            case 0:
                return ExecutorPools.ioExecutor;
            case 2:
                return ExecutorPools.defaultExecutor;
            default:
                return ExecutorPools.diskExecutor;
        }
    }

    /**
     * Runs the callable on the {@code from} executor and hands its result to a ResponseHandler for
     * the listener on the {@code to} executor; an exception goes to the listener's callback.
     */
    public void execute(Callable<?> callable, ExecutorType from, ExecutorType to, Listener listener) {
        final SafeFutureTask<?> task = new SafeFutureTask<>(callable);
        getExecutor(from).execute(() -> {
            try {
                task.run();
                final Object result = task.get();
                if (listener != null) {
                    getExecutor(to).execute(() -> new ResponseHandler(listener).onResponse(result));
                }
            } catch (Exception e) {
                if (listener != null && ((CallbackHolder) listener).callback != null) {
                    getExecutor(to).execute(() -> ((CallbackHolder) listener).callback.onError(e));
                }
            }
        });
    }
}
