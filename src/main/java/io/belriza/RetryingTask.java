/*
 * Wraps another task so that a failed run is retried up to maxRetries times, with randomized
 * delays that roughly double each time. execute starts at 500 ms. The error callback of each
 * attempt sleeps, records a retry metric and calls executeWithRetry again with one fewer retry,
 * returning null instead of the error. The error is returned once the policy calls it
 * unrecoverable or no retries remain.
 */
package io.belriza;

import android.content.Context;

public class RetryingTask<T> implements Task2<T> {
    public final static Metric REQUEST_RETRIES = new Metric("RequestRetries");

    public final Task2<T> delegate;
    public final Context context;
    public final Logger logger;
    public final int maxRetries;
    public final RetryPolicy retryPolicy;
    public final String requestId;

    public RetryingTask(Task2<T> delegate, Context context, Logger logger, int maxRetries, RetryPolicy retryPolicy, String requestId) {
        this.delegate = delegate;
        this.context = context;
        this.logger = logger;
        this.maxRetries = maxRetries;
        this.retryPolicy = retryPolicy;
        this.requestId = requestId;
    }

    public final void executeWithRetry(Promise<T> promise, int maxRetries, double waitTime) {
        // capture the network type for the retry metric
        NetworkType networkType = context == null ? NetworkType.UNKNOWN : DeviceProbe.INSTANCE.getNetworkType(context);

        delegate.execute(new PromiseTask<>(promise,
                value -> value,
                unrecovered -> {
                    if (maxRetries > 0 && !retryPolicy.unrecoverable(unrecovered)) {
                        // wait a bit before making the next request
                        try {
                            // Sleeps on the thread running the error callback; if interrupted, it
                            // returns the error and stops retrying.
                            Thread.sleep((long) waitTime);
                        } catch (InterruptedException ignored) {
                            return unrecovered;
                        }

                        if (requestId != null) {
                            LoggerFieldsBuilder builder = new DefaultLoggerFieldsBuilder()
                                    .with("Request", requestId)
                                    .with("Network", networkType.toString());
                            logger.publishMetric(REQUEST_RETRIES, 1, builder);
                        }

                        logger.debug("Ignoring error and trying again", new DefaultLoggerFieldsBuilder()
                                .with("exception", unrecovered)
                                .with("task", delegate.getClass().getName()));

                        // implement exponential backoff with randomization
                        double nextWaitTime = (Math.random() + 0.5) * (waitTime * 2);
                        if (nextWaitTime > 15000) {
                            // 15 seconds at the most
                            nextWaitTime = 15000;
                        }

                        // A positive delay from the policy replaces the computed backoff and is
                        // not capped at 15000 ms.
                        double retryDelay = retryPolicy.waitTime(unrecovered);
                        executeWithRetry(promise, maxRetries - 1, retryDelay > 0 ? retryDelay : nextWaitTime);
                        return null;
                    }

                    return unrecovered;
                }
        ));
    }

    @Override
    public void execute(Promise<T> callback) {
        double waitTime = 500; // wait times (in ms) of 500, 1000, 2000, 4000, ...

        executeWithRetry(callback, maxRetries, waitTime);
    }
}
