/*
 * Adapts a Promise<V> into a Promise<T>: resolved values pass through valueMapper and errors
 * through errorMapper before they reach upstream.
 */
package io.belriza

import org.json.JSONException

class PromiseTask<T, V> @JvmOverloads internal constructor(
    private val upstream: Promise<V>,
    private val valueMapper: ValueMapper<T, V>,
    private val errorMapper: ErrorMapper = ErrorMapper { it }
) : Promise<T> {
    override fun resolve(value: T) {
        val newValue: V

        // A mapper that throws, for example a JSONException while parsing, turns the resolve into
        // a rejection of upstream.
        try {
            newValue = valueMapper.call(value)
        } catch (throwable: Throwable) {
            upstream.reject(throwable)
            return
        }

        // This call sits outside the try, so an exception from upstream.resolve itself is not
        // turned into a reject.
        upstream.resolve(newValue)
    }

    /**
     * By default errors pass through unchanged.
     */
    override fun reject(throwable: Throwable) {
        // A null result from the error mapper swallows the rejection
        val newThrowable = errorMapper.call(throwable)
        if (newThrowable != null) {
            upstream.reject(newThrowable)
        }
    }

    fun interface ValueMapper<T, V> {
        @Throws(JSONException::class)
        fun call(value: T): V
    }

    fun interface ErrorMapper {
        fun call(throwable: Throwable?): Throwable?
    }
}
