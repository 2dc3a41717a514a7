/*
 * Sends work to one of three executor services chosen by ExecutorType. Work goes either as a plain
 * submission or as a callable whose HttpResult is handed to a callback on a second executor. One
 * shared instance is created lazily through getInstance.
 */
package io.privonor.core.net

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

class RequestExecutors {

    /**
     * The pools are built once per RequestExecutors, so every call on the same instance shares
     * them.
     */
    val executors: ExecutorSource = ThreadPools()

    fun getExecutor(type: ExecutorType): ExecutorService = when (type) {
        ExecutorType.MAIN -> executors.mainExecutor
        ExecutorType.DISK -> executors.diskIoExecutor
        ExecutorType.NETWORK -> executors.ioExecutor
    }

    /**
     * Returns the LoggingFuture wrapper, not what the executor's submit returns.
     */
    fun submit(type: ExecutorType, runnable: Runnable): LoggingFuture<*> {
        val future = LoggingFuture<Unit>(runnable)
        getExecutor(type).submit(future)
        return future
    }

    /**
     * Runs the callable on the [from] executor and hands its HttpResult to the callback on the
     * [to] executor: onSuccess for 2xx, onError with the result's error otherwise, and onError for
     * an exception.
     */
    fun <T> execute(callable: Callable<T>, type: TypeReference<T>, from: ExecutorType, to: ExecutorType, callback: Callback2?): LoggingFuture<*> {
        val future = LoggingFuture(callable)
        getExecutor(from).execute {
            try {
                // The future runs on this thread before get reads it. An exception from get, or a
                // result that is not an HttpResult, goes to the catch below.
                future.run()
                val result = future.get() as HttpResult
                if (callback != null) {
                    getExecutor(to).execute {
                        if (result.isSuccess) callback.onSuccess(result) else callback.onError(result.error)
                    }
                }
            } catch (exception: Exception) {
                // Failures are also delivered on the to executor, so the callback only runs there.
                // With a null callback the failure is dropped.
                if (callback != null) getExecutor(to).execute { callback.onError(exception) }
            }
        }
        return future
    }

    companion object {
        @Volatile
        @JvmField
        var instance: RequestExecutors? = null

        @JvmStatic
        fun getInstance(): RequestExecutors {
            // The volatile field lets the unlocked check see a fully built instance. The second
            // check inside synchronized stops two threads that both saw null from each creating
            // one.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = RequestExecutors()
                    }
                }
            }
            return instance!!
        }
    }
}
