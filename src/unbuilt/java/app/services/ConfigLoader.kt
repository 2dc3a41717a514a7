/*
 * Wraps one untyped delegate whose meaning depends on which constructor ran, and serves several
 * unrelated roles over it. As a Provider, get() reads a Clock from a delegate Provider and builds
 * a scheduler config with settings for the DEFAULT, HIGHEST and VERY_LOW priorities. As a
 * usage-permission callback, it hands the delegate, cast to an activity, to a handler with true or
 * false. It also hashes strings, falling back to MD5 hex when the first hash call throws.
 */
package app.services

import app.calendar.CalendarStyleMarker1
import TR.ixtero.ContextHolder
import TR.rentarex.InterstitialRequest
import TR.evtelin.InterstitialImpressionTracker

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.time.Clock

import io.privonor.sdk.PrivonorActivity
import io.privonor.sdk.PrivonorException
import io.privonor.sdk.PrivonorUsageManagerCallback
import io.privonor.sdk.x0
import io.privonor.sdk.z1

import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.TimeUnit

import javax.inject.Provider

import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool

class ConfigLoader : Provider<Any?>, PrivonorUsageManagerCallback {
    /**
     * Each method casts this to the type it needs, so a method called on an instance built by
     * another constructor throws ClassCastException.
     */
    @JvmField
    var delegate: Any? = null

    constructor(contextHolder: ContextHolder) {
        delegate = InterstitialImpressionTracker(InterstitialRequest(contextHolder))
    }

    override fun get(): Any {
        // Works only when the delegate is a Provider whose get returns a Clock.
        val clock = (delegate as Provider<*>).get() as Clock?

        val priorityConfig: MutableMap<Priority, SchedulerConfig.ConfigValue> = HashMap()
        // 86400000 is 24 hours in milliseconds, the maximum delay shared by all three priorities.
        priorityConfig[Priority.DEFAULT] = SchedulerConfig.ConfigValue.builder()
            .setDelta(30000L)
            .setMaxAllowedDelay(86400000L)
            .build()
        priorityConfig[Priority.HIGHEST] = SchedulerConfig.ConfigValue.builder()
            .setDelta(1000L)
            .setMaxAllowedDelay(86400000L)
            .build()
        // The delta equals the maximum delay, and the DEVICE_IDLE flag is the only flag set across
        // the three priorities.
        priorityConfig[Priority.VERY_LOW] = SchedulerConfig.ConfigValue.builder()
            .setDelta(86400000L)
            .setMaxAllowedDelay(86400000L)
            .setFlags(
                Collections.unmodifiableSet(
                    HashSet(
                        Arrays.asList(
                            *arrayOf<SchedulerConfig.Flag>(
                                SchedulerConfig.Flag.DEVICE_IDLE
                            )
                        )
                    )
                )
            )
            .build()

        Objects.requireNonNull(clock, "missing required property: clock")
        // Passes only if every Priority value has a key in the map.
        if (priorityConfig.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Priority, SchedulerConfig.ConfigValue>()
        return AutoValue_SchedulerConfig(clock, priorityConfig)
    }

    override fun onUsagePermissionAccepted() {
        // Meaningful only for an instance built with the PrivonorActivity constructor.
        z1.a(delegate as PrivonorActivity?, true)
    }

    override fun onUsagePermissionError(exception: PrivonorException) {
        x0.c("PrivonorJSI", "An error occurred while requesting the usage permission: " + exception.message, exception)
        z1.a(delegate as PrivonorActivity?, false)
    }


    constructor(activity: PrivonorActivity) {
        delegate = activity
    }

    // Kind 7 holds an empty map, kind 10 a connection pool; any other kind holds nothing
    constructor(i: Int, marker: CalendarStyleMarker1) {
        if (i != 7) {
            if (i != 10) return
            // Holds at most 5 idle connections, each kept for 5 minutes.
            delegate = RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, TimeUnit.MINUTES)
            return
        }
        val defaults: MutableMap<Any?, Any?> = HashMap()
        delegate = defaults
    }

    constructor(value: String) {
        delegate = value
    }

    constructor(provider: Provider<*>) {
        delegate = provider
    }

    fun hashValue(s: String): String {
        return try {
            // Any exception here is printed and the input is hashed with md5Hex instead.
            com.ironsource.sdk.utils.c.a(s)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            md5Hex(s)
        }
    }

    fun md5Hex(s: String): String {
        return try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(s.toByteArray(Charset.defaultCharset()))
            // The MD5 digest is 16 bytes, so the result is 32 hex characters.
            val hired = md5.digest()
            val result = StringBuilder()
            for (aHired in hired) {
                // Masking with 0xFF makes the byte unsigned, so -1 gives "ff"; 10 gives "a", which
                // the next line pads to "0a".
                var hex = Integer.toHexString(aHired.toInt() and 0xFF)
                if (hex.length < 2) hex = "0$hex"
                result.append(hex)
            }
            result.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }
}
