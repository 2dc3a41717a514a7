/*
 * Wraps a task so that a failure is retried after a pause, with one delay in seconds per allowed
 * retry. Retrying goes on until the delays run out or the policy calls the error unrecoverable.
 * Each retry may publish a metric tagged with the request name and network type.
 */
package io.belriza;

import android.content.Context;

public class RetryingExecutor<T> implements Task2<T> {
    public final Task2<T> delegate;
    public final Context context;
    public final Logger logger;
    public final int[] retryDelays;
    public final RetryPolicy errorPolicy;
    public final String requestName;

    public RetryingExecutor(
            Task2<T> delegate,
            Context context,
            Logger logger,
            RetryPolicy errorPolicy,
            String requestName,
            int... retryDelays) {
        this.delegate = delegate;
        this.context = context;
        this.logger = logger;
        this.retryDelays = retryDelays;
        this.errorPolicy = errorPolicy;
        this.requestName = requestName;
    }

    /**
     * With delays 1 and 5: attempt 0 fails, sleeps 1 second and runs attempt 1; that fails, sleeps
     * 5 seconds and runs attempt 2. When attempt 2 fails, 2 equals the array length, so the error
     * is returned.
     */
    public final void attempt(final Promise<T> promise, final int attempt) {
        // Sampled before the delegate runs, so a retry metric reports the network as it was when
        // the failed attempt began.
        final NetworkType ts =
                context == null
                        ? NetworkType.UNKNOWN
                        : DeviceProbe.INSTANCE.getNetworkType(context);
        delegate.execute(
                new PromiseTask<T, T>(
                        promise,
                        value -> value,
                        error -> {
                            if (attempt < retryDelays.length
                                    && !errorPolicy.unrecoverable(error)) {
                                try {
                                    // Blocks whichever thread runs the error callback; an
                                    // interrupt ends retrying by returning the error.
                                    Thread.sleep(retryDelays[attempt] * 1000L);
                                } catch (InterruptedException e) {
                                    return error;
                                }
                                if (requestName != null) {
                                    final LoggerFieldsBuilder fields =
                                            new DefaultLoggerFieldsBuilder()
                                                    .with("Request", requestName)
                                                    .with("Network", ts.toString());
                                    logger.publishMetric(RetryingTask.REQUEST_RETRIES, 1.0, fields);
                                }
                                logger.debug(
                                        "Ignoring error and trying again",
                                        new DefaultLoggerFieldsBuilder()
                                                .with("exception", error)
                                                .with("task", delegate.getClass().getName()));
                                attempt(promise, attempt + 1);
                                // The retry branch returns null where the give-up branches return
                                // the error, after the next attempt has been started on the same
                                // promise.
                                return null;
                            } else {
                                return error;
                            }
                        }));
    }

    @Override
    public void execute(Promise<T> promise) {
        attempt(promise, 0);
    }
}
