/*
 * Wraps a value that is already available as a Future: both get methods return it at once,
 * ignoring any timeout, and cancellation never succeeds because the result always counts as done.
 */
package io.belriza;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CompletedFuture<V> implements Future<V> {
	public final V value;

	public CompletedFuture(V value) {
		this.value = value;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public V get() {
		return value;
	}

	@Override
	public V get(long timeout, TimeUnit unit) {
		return value;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}
}
