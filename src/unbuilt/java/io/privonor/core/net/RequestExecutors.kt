package io.privonor.core.net

import java.util.concurrent.ExecutorService

class RequestExecutors {

    val executors: ExecutorSource = ThreadPools()

    fun getExecutor(type: ExecutorType): ExecutorService = when (type) {
        ExecutorType.MAIN -> executors.mainExecutor
        ExecutorType.DISK -> executors.diskIoExecutor
        ExecutorType.NETWORK -> executors.ioExecutor
    }

    /**
     * Wraps the runnable in a LoggingFuture and submits that same object, so the returned future
     * reflects this run's completion or failure.
     */
    fun submit(type: ExecutorType, runnable: Runnable): LoggingFuture<*> {
        val future = LoggingFuture<Unit>(runnable)
        getExecutor(type).submit(future)
        return future
    }

    companion object {
        @Volatile
        @JvmField
        var instance: RequestExecutors? = null

        @JvmStatic
        fun getInstance(): RequestExecutors {
            if (instance == null) {
                instance = RequestExecutors()
            }
            return instance!!
        }
    }
}
