package io.belriza;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;

/**
 * A {@link Future} which can also be awaited from Kotlin coroutines and which can
 * notify a {@link Promise} callback once its value is available.
 */
public interface AsyncFuture<T> extends Future<T> {

	/**
	 * The result is returned as Object, following the Kotlin continuation convention: either the
	 * value or the suspension marker.
	 */
	Object await(Continuation<? super T> continuation);

	/**
	 * Has the same return convention as await, bounded by the given timeout.
	 */
	Object awaitOrNull(long timeout, TimeUnit unit, Continuation<? super T> continuation) throws ExecutionException;

	void registerPromiseCallback(Promise<T> callback);
}
