/*
 * Thin wrappers over android.util.Log; internal logs at verbose level, and e takes an optional
 * throwable.
 */
package com.minolin.tapsdk.utils

import android.util.Log

internal object LogUtils {
    fun d(tag: String, message: String) = Log.d(tag, message)
    fun i(tag: String, message: String) = Log.i(tag, message)
    fun e(tag: String, message: String, throwable: Throwable? = null) = Log.e(tag, message, throwable)
    fun internal(tag: String, message: String) = Log.v(tag, message)
}
