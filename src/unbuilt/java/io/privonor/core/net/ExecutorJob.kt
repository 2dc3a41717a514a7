/*
 * Runs one of four background jobs, chosen by an integer kind that each public constructor fixes.
 * Two jobs forward a future's result or failure to a listener on another executor, one for each
 * executor family. A third fetches a JSON field over HTTP and then wakes a thread waiting on a
 * Condition. The fourth finishes an attribution fetch: it logs why the fetch happened, may
 * schedule a refetch, and records a retry time on failure. The five untyped fields are cast back
 * in run according to kind, so each constructor's argument order must match the casts in its
 * branch.
 */
package io.privonor.core.net

import android.util.Log
import com.facebook.internal.security.OidcSecurityUtil
import io.privonor.protection.ProtectionClient
import io.privonor.protection.core.ExecutorKind
import io.privonor.protection.core.ExecutorProvider
import io.privonor.protection.core.Listener
import io.privonor.protection.core.ProtectionDispatcher
import io.privonor.protection.core.SafeFutureTask
import io.belriza.AttributionDecision
import io.belriza.AttributionHistory
import io.belriza.AttributionResponse
import io.belriza.DefaultLoggerFieldsBuilder
import io.belriza.DefaultRetryPolicy
import io.belriza.FailedFuture
import io.belriza.BelriZaSdkImpl
import io.belriza.LoggerFieldsBuilder
import io.belriza.SdkCoreExternalLambda16
import io.belriza.SdkCoreExternalLambda17
import io.belriza.SdkCoreExternalLambda18
import kotlin.jvm.internal.Ref
import kotlin.math.max
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * Runnable that performs one of several background jobs, selected by [kind],
 * on the five objects it was created with.
 */
class ExecutorJob : Runnable {
    /**
     * Selects the branch in run. Kinds 0, 1 and 2 match their constructors; the attribution
     * constructor passes 3, which falls to the else branch.
     */
    private val kind: Int
    /**
     * Each slot's meaning depends on kind. A constructor and branch that disagree fail with
     * ClassCastException only when run executes.
     */
    private val first: Any?
    private val second: Any?
    private val third: Any?
    private val fourth: Any?
    private val fifth: Any?

    override fun run() {
        when (kind) {
            0 -> {
                val requestExecutors = first as RequestExecutors
                val future = second as LoggingFuture<*>
                val from = third as ExecutorType
                val to = fourth as ExecutorType
                val callback = fifth as RequestCallback?
                try {
                    // The future runs on the current thread before get is called. An exception
                    // from the work or from get goes to the catch.
                    future.run()
                    val result = future.get()
                    if (callback != null) {
                        // When source and target executors are the same, the ResponseHandler's
                        // listener is also called here directly, before the ExecutorTask is
                        // posted.
                        if (from == to) {
                            (callback as RequestDispatcher.ResponseHandler).listener?.onResult(result as HttpResult?)
                        }
                        // ExecutorTask kind 0 passes the result, cast to HttpResult, to the
                        // ResponseHandler's listener on the to executor.
                        requestExecutors.getExecutor(to).execute(ExecutorTask(callback, result))
                    }
                } catch (exception: Exception) {
                    if (callback != null) {
                        if (from == to) {
                            (callback as RequestDispatcher.ResponseHandler).listener?.onError(exception)
                        }
                        // The callback and the exception are wrapped in SdkCoreExternalLambda18
                        // and run on the to executor.
                        requestExecutors.getExecutor(to).execute(SdkCoreExternalLambda18(callback, exception))
                    }
                }
            }

            1 -> {
                // first is the key URL, second a Ref.ObjectRef that receives the value, third the
                // JSON field name, and fourth and fifth the lock and condition used by the waiting
                // thread.
                val connection = (first as URL).openConnection() as HttpURLConnection
                try {
                    try {
                        // The whole body is read as UTF-8 and parsed as one JSON object. optString
                        // returns a default instead of throwing when the field is missing.
                        val response = String(
                            connection.getInputStream().readBytes(), StandardCharsets.UTF_8
                        )
                        connection.getInputStream().close()
                        (second as Ref.ObjectRef<String>).element = JSONObject(response).optString(third as String)
                        return
                    } catch (exception: Exception) {
                        // Any failure, including a body that is not JSON, is only logged under the
                        // OidcSecurityUtil class name. The result ref keeps whatever it held
                        // before.
                        Log.d(
                            OidcSecurityUtil::class.java.getName(),
                            if (exception.message != null) exception.message!! else "Error getting public key"
                        )
                        return
                    }
                } finally {
                    // The finally block runs after both returns, so the waiting thread is
                    // signalled even after an error. signal must be called with the lock held, and
                    // it wakes at most one waiter.
                    connection.disconnect()
                    val lock: ReentrantLock = fourth as ReentrantLock
                    lock.lock()
                    try {
                        (fifth as Condition).signal()
                    } finally {
                        lock.unlock()
                    }
                }
            }
            2 -> {
                // Same flow as kind 0, but for the ExecutorProvider and SafeFutureTask family: run
                // the task here, then deliver the result or exception to the listener on the to
                // executor.
                val executorProvider = first as ExecutorProvider
                val finalCallable = second as SafeFutureTask<*>
                val from = third as ExecutorKind
                val to = fourth as ExecutorKind
                val listener = fifth as Listener?
                try {
                    finalCallable.run()
                    val result = finalCallable.get()
                    if (listener != null) {
                        // With equal executor kinds, the ResponseHandler also gets onResponse
                        // directly, in addition to the SdkCoreExternalLambda17 posted below.
                        if (from == to) {
                            (listener as ProtectionDispatcher.ResponseHandler).onResponse(result)
                        }
                        executorProvider.getExecutor(to).execute(SdkCoreExternalLambda17(listener, result))
                    }
                } catch (exception: Exception) {
                    if (listener != null) {
                        if (from == to) {
                            // On failure with equal kinds, the error reaches the wrapped callback
                            // only when the handler has a listener and that listener's callback is
                            // non-null.
                            val responseListener = (listener as ProtectionDispatcher.ResponseHandler).listener
                            if (responseListener != null) {
                                (responseListener as ProtectionClient.ListenerWrapper).callback?.onError(exception)
                            }
                        }
                        executorProvider.getExecutor(to).execute(SdkCoreExternalLambda16(listener, exception))
                    }
                }
            }

            else -> {
                // first is the SDK object and second the prior history, which is null on the first
                // fetch. third is the decision behind this fetch, fourth an optional follow-up
                // decision that marks the fetch as forced, and fifth an earlier response whose
                // installId is compared below.
                val jtsdk = first as BelriZaSdkImpl
                val previousAttribution = second as AttributionHistory?
                val decision = third as AttributionDecision
                val nextFetch = fourth as AttributionDecision?
                val installId = fifth as AttributionResponse?
                val attributionFuture = jtsdk.attributionFuture
                // The future is read once, before waiting, so the catch can tell whether a newer
                // fetch has since replaced it.
                try {
                    // get blocks this thread until the fetch finishes or fails.
                    val fetchedAttributionResult = attributionFuture.get()
                    jtsdk.handleAttributionResult(fetchedAttributionResult)

                    // Exactly one message is logged: first fetch, fetch although
                    // shouldFetchAttribution was false, or re-attribution with timing fields.
                    if (previousAttribution == null) {
                        jtsdk.logger.debug("Fetched first attribution")
                    } else if (!decision.shouldFetchAttribution) {
                        jtsdk.logger.info("Attribution was not needed, but was not cached")
                    } else {
                        // Each age is a difference in the unit of System.currentTimeMillis. For
                        // example, lastAttributionAt 5000 and firstAttributionAt 2000 give an
                        // attributionAge of 3000.
                        val attributionAge = previousAttribution.lastAttributionAt - previousAttribution.firstAttributionAt
                        val currentTimestamp = System.currentTimeMillis()
                        val fields: LoggerFieldsBuilder = DefaultLoggerFieldsBuilder()
                            .with("attributionAge", attributionAge)
                            .with("sinceLastOpen", currentTimestamp - previousAttribution.lastOpenAt)
                            .with("sinceLastAttribution", currentTimestamp - previousAttribution.lastAttributionAt)
                            .with("force", nextFetch != null)
                        jtsdk.logger.debug("Attribution was fetched again because re-attribution was needed", fields)
                    }

                    jtsdk.updateAttribution(fetchedAttributionResult.attribution)
                    jtsdk.updateParameters(fetchedAttributionResult.parameters)
                    // True only for an organic campaign served from cache whose decision had a
                    // claimsTimeout of exactly 750. It selects the longer-timeout decisions below.
                    val newLongerClaimsTimeout = fetchedAttributionResult.attribution.campaign.isOrganic && fetchedAttributionResult.fromCache && decision.claimsTimeout == 750L
                    // A delayed refetch is scheduled only for a retargeting, non-refresh decision
                    // with a positive reFetchDelaySeconds, and only when no earlier response was
                    // given or its installId matches. Otherwise the result is passed to
                    // intentAttribution.
                    if (decision.isRetargetingAttribution && !decision.isRefresh && (installId == null || fetchedAttributionResult.attribution.installId.equals(installId.installId)) && jtsdk.reFetchDelaySeconds > 0) {
                        val message: String?
                        val fetchDecision: AttributionDecision?
                        if (newLongerClaimsTimeout) {
                            message =
                                "Fetching attribution again (with longer claims timeout) because the retargeting delay expired and previously the attribution did not change"
                            fetchDecision = AttributionDecision(60000L, true, true, true)
                        } else {
                            message =
                            "Fetching attribution again because the retargeting delay expired and previously the attribution did not change"
                            fetchDecision = AttributionDecision.RETARGETING_REFRESH
                        }
                        // Both branches wait reFetchDelaySeconds; only the decision and the log
                        // message differ.
                        jtsdk.fetchAttributionDelayed(message, fetchDecision, jtsdk.reFetchDelaySeconds)
                    } else {
                        // When intentAttribution is null, the result is not passed on here.
                        jtsdk.intentAttribution?.resolve(fetchedAttributionResult)
                        if (newLongerClaimsTimeout) {
                            jtsdk.fetchAttributionDelayed(
                                "Fetching attribution again with longer timeout while waiting for claims",
                                AttributionDecision(60000L, false, false, true),
                                3
                            )
                        }
                    }
                } catch (throwable: Throwable) {
                    // Throwable is caught, so Errors as well as exceptions from get or the
                    // handlers above end up here.
                    jtsdk.logger.error("Failed to wait for attribution", throwable)
                    synchronized(jtsdk) {
                        // The identity check under the SDK's monitor records the failure only if
                        // no newer fetch has replaced attributionFuture. A stale job therefore
                        // cannot overwrite a fresher future.
                        if (jtsdk.attributionFuture === attributionFuture) {
                            jtsdk.attributionFuture = FailedFuture(throwable)
                            val backoffTime: Long
                            val baseTime: Long
                            // Unrecoverable failures wait a fixed hour. Otherwise the wait is the
                            // larger of the two delays: for example, an
                            // attributionRetryDelaySeconds of 10 becomes 10000, and a waitTime of
                            // 30000 then gives a backoff of 30000.
                            if (DefaultRetryPolicy.getInstance().unrecoverable(throwable)) {
                                // 1h
                                backoffTime = 3600 * 1000L
                                baseTime = System.currentTimeMillis()
                            } else {
                                val defaultRetryTime = DefaultRetryPolicy.getInstance().waitTime(throwable).toLong()
                                baseTime = System.currentTimeMillis()
                                val attributionDelay = jtsdk.attributionRetryDelaySeconds * 1000L
                                backoffTime = max(attributionDelay, defaultRetryTime)
                            }
                            // attributionRetryAt is an absolute time: the base plus the backoff.
                            jtsdk.attributionRetryAt = baseTime + backoffTime
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 0: forwards a LoggingFuture's result to a RequestCallback between ExecutorType
     * executors.
     */
    constructor(
        requestExecutors: RequestExecutors,
        future: LoggingFuture<*>,
        from: ExecutorType,
        to: ExecutorType,
        callback: RequestCallback?
    ) : this(requestExecutors, future, from, to, callback, 0)

    /**
     * Kind 2: the same forwarding for SafeFutureTask between ExecutorKind executors.
     */
    constructor(
        executorProvider: ExecutorProvider,
        finalCallable: SafeFutureTask<*>,
        from: ExecutorKind,
        to: ExecutorKind,
        listener: Listener?
    ) : this(executorProvider, finalCallable, from, to, listener, 2)

    /**
     * Passes kind 3, which is handled by the else branch of run.
     */
    constructor(
        jtsdk: BelriZaSdkImpl,
        previousAttribution: AttributionHistory?,
        decision: AttributionDecision,
        nextFetch: AttributionDecision?,
        response: AttributionResponse?
    ) : this(jtsdk, previousAttribution, decision, nextFetch, response, 3)

    /**
     * Kind 1: result receives the field named kid from the JSON at openIdKeyUrl, and condition,
     * tied to lock, is signalled when the job ends.
     */
    constructor(
        openIdKeyUrl: URL,
        result: Ref.ObjectRef<*>,
        kid: String,
        lock: ReentrantLock,
        condition: Condition
    ) : this(openIdKeyUrl, result, kid, lock, condition, 1)

    /**
     * Every public constructor delegates here with a fixed kind.
     */
    private constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

}
