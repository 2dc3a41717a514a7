/*
 * Runs attribution for the SDK and keeps one shared attribution future that every public getter
 * maps from. The constructor loads the cached install id and stored sampling rules, wires
 * broadcast and connectivity listeners, stores the instance globally, starts the session reporter
 * and hooks an optional ad SDK through reflection. `fetchAttribution`, under the instance lock,
 * reuses the future or a cached response, or submits a retrying API request plus an
 * install-referrer task. It then queues `fetchAttributionDelayedWork`, which waits for the result,
 * stores it, resolves the intent promise or schedules refetches on the main looper. Failures
 * become a `FailedFuture` with a retry time, cleared on reconnect or once that time has passed.
 */
package io.belriza

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ReceiverCallNotAllowedException
import android.os.Handler
import com.android.installreferrer.api.ReferrerDetails
import org.json.JSONObject
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Inner representation of the SDK
 *
 */
internal class BelriZaSdkImpl(builder: BelriZaSdkBuilder) : SdkCore(builder.application,
        builder.trackingId,
        builder.trackingProvider,
        builder.urlShortener,
        @Suppress("MagicNumber") ThreadPoolExecutor(50, 50, 60L, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>())
                .apply { allowCoreThreadTimeOut(true) },
        builder.logger,
        ApiClient(builder.apiToken, builder.environment),
        SizeConfig.DEFAULT,
        DeviceInfo(builder.application),
        builder.environment,
        5L,
        { sdk, context -> SdkContextService(sdk, context) },
        builder.runCallbacksOnMainThread) {

    // Intent whose data feeds the API request and deep-link delivery; only `onNewIntent` replaces
    // it, and may be null when neither builder nor activity supplied one.
    private var launchIntent: Intent?
    private var attributionFuture: Future<ValidatedAttribution>? = null
    // Wall-clock millis after which a `FailedFuture` in `attributionFuture` may be dropped by a
    // call without a decision; 0 means no retry is scheduled.
    private var attributionRetryAt: Long = 0
    // Created on first `getTestGroupId` call and reused afterwards, including when it resolved to
    // null.
    private var testGroupFuture: Future<Int?>? = null
    // Promise built from the current intent; rejected when a newer intent arrives and resolved
    // with the fetched attribution once no retargeting refetch is pending.
    private var intentAttribution: DeepLinkPromise?

    private val reAttributionPolicy: ReAttributionPolicy
    private val connectivityMonitor: ConnectivityReceiver
    private val installReferrerProvider: ReferrerTaskFactory

    // Last resumed flag passed to `onNewIntent`; while it is false, calls with `resumed` true
    // return early without changing it.
    private var isResumed = true
    // Install-referrer task is submitted at most once and the same future is reused by later
    // fetches.
    private var installReferrerFuture: Future<ReferrerDetails>? = null
    private var reconnectSubscription: Subscription? = null
    // Last install id seen; `handleAttributionResult` compares against it to detect a changed
    // install, and the constructor seeds it from the cached attribution.
    private var installId: UUID? = null

    // Seconds before a retargeting attribution is fetched again; zero or less disables that
    // refetch in `fetchAttributionDelayedWork`.
    private val reFetchDelaySeconds: Long = builder.reAttributionConfig.getReFetchReAttributionDelaySeconds()
    private val attributionRetryDelaySeconds = builder.attributionRetryDelaySeconds

    init {
        // Falls back to the current activity's intent, so the value can still be null.
        launchIntent = builder.intent ?: BelriZa.getCurrentActivity()?.intent
        intentAttribution = DeepLinkPromise.fromIntent(launchIntent)
        // The policy gets the intent promise so re-attribution can depend on retargeting data from
        // the launch intent.
        reAttributionPolicy = CompositeAttributionChecker(DefaultReAttributionPolicy(),
                ReAttributionChecker(intentAttribution),
                builder.reAttributionConfig)

        connectivityMonitor = ConnectivityReceiver(builder.application)
        installReferrerProvider = builder.installReferrerProvider

        // Load cached attribution (if available)
        getCachedAttribution()?.let { attr ->
            installId = attr.installId
            logger.setUser(attr.userId, attr.installId)
        }

        // initialize stored config
        val config = try {
            // The empty default makes the `!!` hold; an empty value yields a default
            // `SamplingConfig`, while any parse error gives null and leaves logger and event rules
            // unchanged.
            val stored = builder.application.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE)
                    .getString("sdk_config", "")!!
            if (stored.isEmpty()) SamplingConfig() else SamplingConfig(JSONObject(stored))
        } catch (t: Throwable) {
            logger.error("Failed to parse stored SDK config", t)
            null
        }
        if (config != null) {
            logger.setLogAndMetricRules(config)
            userEventRules.setUserEventRules(config.eventRules)
        }

        // Listen for bundle updates broadcast by the bundle loader
        if (builder.enableBroadcastReceiver) {
            try {
                val filter = IntentFilter("info.applike.applikebundleloader.BUNDLE_UPDATED")
                filter.addCategory("info.applike.applikebundleloader.STATUS")
                // `isRegistered` is set only after a successful registration; Android throws
                // `ReceiverCallNotAllowedException` when the context belongs to a broadcast
                // receiver.
                context.registerReceiver(bundleReceiver, filter)
                bundleReceiver.isRegistered = true
            } catch (e: ReceiverCallNotAllowedException) {
                logger.info("Failed to register bundle version listener, we are not allowed to do so")
            } catch (t: Throwable) {
                logger.error("Failed to register bundle version listener", t)
            }
        }

        // Posted to the main looper, so runPostInit runs after this constructor has returned and
        // the instance is stored via BelriZa.setSdk.
        Handler(context.mainLooper).post { runPostInit() }

        // store reference to this instance
        BelriZa.setSdk(builder.application, this)

        // Retry a failed attribution once the network is back
        reconnectSubscription = connectivityMonitor.registerOnReconnected {
            // Locks the same monitor as `fetchAttribution`, so clearing the failed future cannot
            // interleave with a fetch; only a failed future is cleared, and the retry time is
            // reset so the RECONNECT fetch starts at once.
            synchronized(this@BelriZaSdkImpl) {
                if (attributionFuture is FailedFuture<*>) {
                    attributionFuture = null
                    attributionRetryAt = 0L
                    logger.info("Fetching attribution again as it failed and we got a new network connection")
                    fetchAttribution(AttributionDecision.RECONNECT)
                }
            }
            // A pending user id is also re-sent on every reconnect, whatever the attribution
            // state.
            ContextHelper.getPendingUserId(context)?.let { userId ->
                initAttribution(userId, "reconnect")
            }
        }

        // start the session reporter together with the connectivity listener
        val reporter = sessionReporter
        // A null worker means the reporter has nothing to run, so neither listener is registered;
        // the listeners are attached before `worker.start()` so the worker can see their events.
        val worker = reporter.worker
        if (worker != null) {
            reporter.reconnectSubscription = connectivityMonitor.registerOnReconnected { reporter.onReconnected() }
            // The attribution listener is only added if the reporter's reference still yields an
            // SDK instance.
            val sdk = reporter.sdkReference.get()
            if (sdk != null) {
                reporter.attributionSubscription = sdk.registerAttributionListener { reporter.onAttribution(it) }
            }
            worker.start()
        }

        // process a pending user id on app start
        ContextHelper.getPendingUserId(context)?.let { source ->
            initAttribution(source, "app start")
        }

        // Runs last, after the instance is stored and listeners are registered.
        initPrivonor()
    }

    // Registers an impression data listener at the privonor SDK if it is present
    private fun initPrivonor() {
        val manager = integrationManager
        // The flag is checked and set under the manager's lock, so the integration runs at most
        // once per manager even if several SDK instances are created.
        synchronized(manager) {
            if (manager.privonorInitialized) {
                return
            }
            manager.privonorInitialized = true
        }
        // If the class is absent the method returns quietly and the integration stays off.
        val privonorClass = try {
            Class.forName("io.privonor.programmatic.sdk.PrivonorProgrammatic")
        } catch (e: ClassNotFoundException) {
            manager.logger.debug("No PrivonorProgrammatic class found, integration disabled")
            return
        }
        try {
            val listenerClass = Class.forName("io.privonor.programmatic.sdk.PrivonorImpressionDataListener")
            // A dynamic proxy implements the listener interface, and every call on it is routed to
            // the impression handler with the manager.
            val listener = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass),
                    PrivonorImpressionHandler(manager, listenerClass))
            // Picks the first public method whose name starts with `addAdImpressionDataListener`
            // and takes exactly one parameter of the listener type, then invokes it statically
            // with the proxy; without a match only a warning is logged.
            for (method in privonorClass.methods) {
                val parameterTypes = method.parameterTypes
                if (method.name.startsWith("addAdImpressionDataListener") && parameterTypes.size == 1
                        && listenerClass == parameterTypes[0]) {
                    method.isAccessible = true
                    method.invoke(null, listener)
                    return
                }
            }
            manager.logger.warn("Failed to find privonor addAdImpressionDataListener")
        } catch (t: Throwable) {
            manager.logger.error("Failed to initialize privonor integration", t)
        }
    }

    // A null decision means "reuse the current future if possible"; a non-null decision always
    // starts a new fetch and skips the policy.
    @Synchronized
    private fun fetchAttribution(decision: AttributionDecision?): Future<ValidatedAttribution> {
        // check if there is a task
        var currentDecision = decision
        if (currentDecision == null) {
            attributionFuture?.let { future ->
                // check if this is a failed future whose retry time has passed
                if (attributionRetryAt != 0L && future is FailedFuture<ValidatedAttribution>
                        && attributionRetryAt < System.currentTimeMillis()) {
                    attributionRetryAt = 0L
                    attributionFuture = null
                    logger.debug("Retrying old failed attribution")
                } else {
                    // the task exists and is fine
                    return attributionFuture!!
                }
            }
        }

        // History is null until `first_attribution_at` exists; missing last-attribution and
        // last-open values fall back to the first and last attribution times.
        val attributionPrefs = context.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE)
        val firstAttributionAt = attributionPrefs.getLong("first_attribution_at", -1L)
        val history = if (firstAttributionAt == -1L) {
            null
        } else {
            val lastAttributionAt = attributionPrefs.getLong("last_attribution_at", firstAttributionAt)
            val lastOpenAt = attributionPrefs.getLong("last_open_at", lastAttributionAt)
            AttributionHistory(firstAttributionAt, lastAttributionAt, lastOpenAt)
        }
        // `last_open_at` is rewritten only after the history was read, so the history still holds
        // the previous open.
        val lastOpen = System.currentTimeMillis()
        context.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE)
                .edit().putLong("last_open_at", lastOpen).apply()

        if (currentDecision == null) {
            currentDecision = reAttributionPolicy.needsReAttribution(history)
        }

        val cache = try {
            TrackingState.load(context)
        } catch (t: Throwable) {
            logger.error("Failed to parse stored response data", t)
            null
        }

        // With no fetch needed and a readable cache, a completed future is stored and listeners
        // are notified synchronously while the instance lock is held.
        if (!currentDecision.shouldFetchAttribution && cache != null) {
            // use the cached response
            attributionFuture = CompletedFuture(cache)
            val attribution = cache.attribution
            logger.setUser(attribution.userId, attribution.installId)
            logger.debug("Using cached attribution")
            onAttributionReceived(attribution)
            return attributionFuture!!
        }

        // the install referrer is skipped for a retargeting attribution on a refresh or with a cached attribution
        val retarget = if (!(currentDecision.isRetargetingAttribution && (currentDecision.isRefresh || cache != null))) {
            if (installReferrerFuture == null) {
                installReferrerFuture = submitTask(
                        installReferrerProvider.newTask(context))
            }
            installReferrerFuture!!
        } else {
            CompletedFuture(null)
        }

        var authorizationKey = cTrackingId
        var trackingProvider = cTrackingProvider

        val advertisingId = getAdvertiserIdInfo()
        val appSetId = getAppSetId()
        // Only an explicit decision sets the claims timeout; a policy-chosen decision uses 750 ms.
        val attributeTimeout = decision?.claimsTimeout ?: 750L
        val apiCall = ApiRequest(context,
                launchIntent,
                advertisingId,
                retarget,
                appSetId,
                authorizationKey,
                trackingProvider,
                userEventRules,
                logger,
                cClaim,
                attributeTimeout,
                this)

        // The request runs inside `RetryingTask` with the default error classifier, so transient
        // failures are retried before the future fails.
        val future = submitTask(RetryingTask(apiCall, context, logger, 5,
                DefaultErrorClassifier.getInstance(), "GetAttribution"))

        // Stored before the follow-up is queued, so concurrent callers receive this same future.
        attributionFuture = future

        // The original `decision` goes in as `nextFetch`, so the follow-up's `force` field is true
        // only for caller-forced fetches.
        val task = Runnable {
            fetchAttributionDelayedWork(history, currentDecision, decision, cache?.attributionResponse(), future)
        }
        // On rejection only an error is logged; the future is still stored and returned, but no
        // follow-up handles it.
        try {
            taskExecutor.execute(task)
        } catch (e: RejectedExecutionException) {
            logger.error("Failed to perform attribution, SDK is shutting down", e)
        }

        return attributionFuture!!
    }

    override fun getCachedAttribution(): AttributionResponse?{
        return try {
            val cache = TrackingState.load(context)
            cache?.attribution
        } catch (t: Throwable) {
            logger.error("Failed to parse stored response data", t)
            null
        }
    }

    public override fun onDestroy() {
        // Lock on the holder class; the global reference is cleared only when it points to this
        // instance, so a newer instance stays registered.
        synchronized(SdkReferenceHolder::class.java) {
            val ref = SdkReferenceHolder.sdkReference
            if (ref == null) {
                logger.warn("Clearing non-existing SDK instance")
            } else {
                val obj: Any? = ref.get()
                if (obj == null) {
                    logger.warn("Clearing non-existing SDK instance")
                }
                // A cleared reference also lands here, since null is not this instance, and logs
                // both warnings.
                if (obj !== this) {
                    logger.warn("Not clearing second SDK instance")
                } else {
                    SdkReferenceHolder.sdkReference = null
                }
            }
        }

        reconnectSubscription?.let {
            it.unsubscribe()
            reconnectSubscription = null
        }

        connectivityMonitor.context.unregisterReceiver(connectivityMonitor)

        super.onDestroy()
    }

    // Re-sends a stored custom user id once the install id changes
    fun handleAttributionResult(attr: ValidatedAttribution) {
        // The install id is compared and stored under the instance lock, so only the first result
        // with a new id runs the migration below.
        val attribution = attr.attribution
        val currentId = attribution.installId
        synchronized(this) {
            if (currentId == installId) {
                return
            }
            installId = currentId
        }

        // install id has been updated, check for a stored custom user id
        val prefs = context.getSharedPreferences("belriza-attribution-custom-user-id-store", Context.MODE_PRIVATE)
        // Despite its name, this holds the store's format version, -1 when nothing was ever
        // written.
        var storedUserId = prefs.getInt("version", -1)

        var oldId: UUID? = null
        var pendingId: String? = null
        var storedUser: String? = null
        val userId: String?

        if (storedUserId == 1) {
            // A missing or malformed install id leaves `oldId` null, so any attribution then
            // counts as a changed install.
            try {
                oldId = prefs.getString("install_id", null)?.let { UUID.fromString(it) }
            } catch (e: IllegalArgumentException) {
                // ignore
            }

            pendingId = prefs.getString("pending_id", null)
            storedUser = prefs.getString("stored_id", null)
            // A pending id takes precedence over the stored id; `pendingUser` below uses the same
            // order.
            userId = pendingId ?: storedUser
        } else {
            // wrong version or no version at all?
            if (storedUserId != -1) {
                // unknown version, drop the stored data
                prefs.edit().clear().apply()
            }
            userId = null
        }

        var pendingUser = pendingId
        if (pendingUser == null) {
            pendingUser = storedUser
        }
        // Example: version 1 with `stored_id` "u1", no pending id and a different install id
        // rewrites the store with `pending_id` "u1" and re-sends "u1".
        if (userId != null && currentId != oldId) {
            // migrate if needed

            storedUserId = 1
            // The store is rewritten as version 1, dropping `install_id` and `stored_id` so the
            // user id survives only as the pending id.
            val editor = prefs.edit()
                    .putInt("version", storedUserId)
                    .remove("install_id")
                    .remove("stored_id")
            if (pendingUser == null) {
                editor.remove("pending_id")
            } else {
                editor.putString("pending_id", pendingUser)
            }
            editor.apply()

            initAttribution(userId, "installId changed")
        }
    }

    @Synchronized
    override fun onNewIntent(intent: Intent?, resumed: Boolean) {
        // Resumed calls are ignored while the stored state is paused.
        if (resumed && !isResumed) {
            return
        }
        isResumed = resumed
        // Re-delivery of the same intent object is ignored, so it triggers no second deep link or
        // fetch.
        if (intent == null || intent === this.launchIntent) {
            return
        }
        this.launchIntent = intent

        val url = intent.data
        if (url != null && Intent.ACTION_VIEW == intent.action) {
            handleDeepLink(UriDeepLinkData(url))
        }

        // The previous promise is rejected so its waiters fail instead of receiving an attribution
        // meant for the new intent.
        val reAttribution = intentAttribution
        reAttribution?.reject(RuntimeException("A new intent was received while processing the attribution, aborted"))

        val retargeting = DeepLinkPromise.fromIntent(launchIntent)
        intentAttribution = retargeting
        // A RETARGETING decision forces a new fetch even while an earlier future exists.
        if (retargeting != null) {
            handleRetargetingParameters(retargeting)

            // and now also fetch the retargeting attribution
            fetchAttribution(AttributionDecision.RETARGETING)
        }
    }

    fun fetchAttributionDelayed(reason: String, decision: AttributionDecision, duration: Long) {
        // `duration` is in seconds: 3 becomes a 3000 ms delay on the main looper, and the fetch
        // then takes the instance lock.
        Handler(context.mainLooper).postDelayed({ fetchAttributionWork(reason, decision) }, duration * 1000 /* millis */)
    }

    fun fetchAttributionWork(reason: String?, decision: AttributionDecision?) {
        logger.info(reason)
        fetchAttribution(decision)
    }

    // Follow-up of a fetch, run on the task executor: waits for the attribution, hands it on, and
    // schedules a refetch for retargeting or a longer claims wait. A failure is kept with its retry time.
    fun fetchAttributionDelayedWork(previousAttribution: AttributionHistory?, decision: AttributionDecision,
                                    nextFetch: AttributionDecision?, cached: AttributionResponse?,
                                    attributionFuture: Future<ValidatedAttribution>) {
        try {
            // Blocks this executor thread until the retrying request finishes or throws.
            val fetchedAttributionResult = attributionFuture.get()
            handleAttributionResult(fetchedAttributionResult)

            if (previousAttribution == null) {
                logger.debug("Fetched first attribution")
            } else if (!decision.shouldFetchAttribution) {
                logger.info("Attribution was not needed, but was not cached")
            } else {
                // Example: first attribution at 1000 ms and last at 5000 ms give an attributionAge
                // of 4000 ms.
                val attributionAge = previousAttribution.lastAttributionAt - previousAttribution.firstAttributionAt
                val currentTimestamp = System.currentTimeMillis()
                val fields: LoggerFieldsBuilder = DefaultLoggerFieldsBuilder()
                        .with("attributionAge", attributionAge)
                        .with("sinceLastOpen", currentTimestamp - previousAttribution.lastOpenAt)
                        .with("sinceLastAttribution", currentTimestamp - previousAttribution.lastAttributionAt)
                        .with("force", nextFetch != null)
                logger.debug("Attribution was fetched again because re-attribution was needed", fields)
            }

            updateAttribution(fetchedAttributionResult.attribution)
            updateParameters(fetchedAttributionResult.parameters)
            // True only for an organic attribution that the server answered from its cache while the
            // decision's claims timeout was exactly 750.
            val newLongerClaimsTimeout = fetchedAttributionResult.attribution.campaign.isOrganic &&
                    fetchedAttributionResult.fromCache && decision.claimsTimeout == 750L
            // For a retargeting fetch that is not a refresh, with no cache or an unchanged install
            // id, a refetch is scheduled after `reFetchDelaySeconds` and the intent promise is
            // left unresolved.
            if (decision.isRetargetingAttribution && !decision.isRefresh &&
                    (cached == null || fetchedAttributionResult.attribution.installId == cached.installId) && reFetchDelaySeconds > 0) {
                if (newLongerClaimsTimeout) {
                    fetchAttributionDelayed("Fetching attribution again (with longer claims timeout) because the retargeting delay expired and previously the attribution did not change",
                            AttributionDecision(60000L, true, true, true), reFetchDelaySeconds)
                } else {
                    fetchAttributionDelayed("Fetching attribution again because the retargeting delay expired and previously the attribution did not change",
                            AttributionDecision.RETARGETING_REFRESH, reFetchDelaySeconds)
                }
            } else {
                // Otherwise the intent promise is resolved now, with a follow-up 3 seconds later
                // when the longer-timeout condition holds.
                intentAttribution?.resolve(fetchedAttributionResult)
                if (newLongerClaimsTimeout) {
                    fetchAttributionDelayed("Fetching attribution again with longer timeout while waiting for claims",
                            AttributionDecision(60000L, false, false, true), 3)
                }
            }
        } catch (throwable: Throwable) {
            logger.error("Failed to wait for attribution", throwable)
            synchronized(this) {
                // Only the future awaited here is replaced, so a newer fetch is not overwritten.
                if (this.attributionFuture === attributionFuture) {
                    this.attributionFuture = FailedFuture(throwable)
                    // Unrecoverable errors wait one hour; others the longer of the configured delay and the policy's wait.
                    val backoffTime = if (DefaultErrorClassifier.getInstance().unrecoverable(throwable)) {
                        3600 * 1000L
                    } else {
                        max(attributionRetryDelaySeconds * 1000L, DefaultErrorClassifier.getInstance().waitTime(throwable).toLong())
                    }
                    // Example: a recoverable error with a 2000 ms wait and a 30-second configured
                    // delay gives a retry 30000 ms from now.
                    attributionRetryAt = System.currentTimeMillis() + backoffTime
                }
            }
        }
    }

    override fun attributeUser(): Future<AttributionResponse> {
        // Shares the future with every other getter, so several calls trigger at most one fetch
        // until it fails.
        val f = fetchAttribution(null)
        return MappingPromise(f, { it.attribution })
    }

    override fun getLastInstallId(): UUID? {
        return installId
    }

    // Available before the fetch finishes; null when the current intent has no retargeting data.
    override fun getPreliminaryRetargetingParameters(): PreliminaryRetargetingParameters? {
        return intentAttribution
    }

    override fun getRetargetingParameters(): Future<RetargetingParameters> {
        val f = fetchAttribution(null)
        return MappingPromise(f, { it.parameters })
    }

    @Synchronized
    override fun getTestGroupId(): Future<Int?> {
        // Computed once; a failed fetch resolves to null, and that null result is kept for later
        // calls.
        if (testGroupFuture == null) {
            testGroupFuture = submitTask { pr ->
                try {
                    // Blocks a task thread until the shared attribution future completes.
                    pr.resolve(fetchAttribution(null).get().testGroup)
                } catch (e: Exception) {
                    logger.error("Failed to get attribution for test group", e)
                    pr.resolve(null)
                }
            }
        }

        return testGroupFuture!!
    }

    override fun registerDeepLinkListener(listener: DeepLinkListener): Subscription {
        // Each new listener gets the launch intent's VIEW deep link through the callback executor
        // before the base class registers it.
        val uri = launchIntent?.data
        if (uri != null && Intent.ACTION_VIEW == launchIntent?.action) {
            callbackExecutor.execute({ deliverDeepLink(uri, listener) }, { onDeepLinkError() })
        }
        return super.registerDeepLinkListener(listener)
    }
}
