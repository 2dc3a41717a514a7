package io.belriza;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Class to enable de-duplication of requests based on an request UUID
 */
public class InFlightRequests {

    /**
     * Keyed by "uuid:operation"; guarded by the InFlightRequests class lock, which both
     * deduplicate and the callbacks take.
     */
    public final static Map<String, Future<?>> pending = new HashMap<>();

    /**
     * Enables de-duplication of requests
     * @param uuid an uuid to identify the request
     * @param operation name of the operation
     * @param future the future to enable de-duplication on
     * @param core sdk core
     * @return the future of an existing request with the same uuid and operation, or null if the given future was registered
     */
    public synchronized static <T> Future<?> deduplicate(UUID uuid, String operation, Future<T> future, BelriZaSdk core) {
        // The same uuid with a different operation counts as a separate request.
        final String key = uuid + ":" + operation;
        Future<?> existingFuture = pending.get(key);
        if (existingFuture != null) {
            return existingFuture;
        }

        // The entry stays until the future resolves or rejects, and then is removed either way so
        // the key can be used again.
        pending.put(key, future);

        final Promise<T> promise = new Promise<T>() {
            @Override
            public void reject(Throwable t) {
                synchronized (InFlightRequests.class) {
                    pending.remove(key);
                }
            }

            @Override
            public void resolve(T value) {
                synchronized (InFlightRequests.class) {
                    pending.remove(key);
                }
            }
        };

        ((BelriZaSdkImpl) core).toPromise(future, promise);

        // Null tells the caller its own future was registered and should be used.
        return null;
    }
}
