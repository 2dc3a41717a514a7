/*
 * Routes the SDK's work: public calls become tasks on taskExecutor through submitTask, and results
 * reach registered listeners as one callbackExecutor task per listener. Events pass from
 * publishEvent, which applies the sampling rules and queues them on eventPublisher, to
 * publishEvents, which sends a batch once attribution is known and then clears it from storage or
 * requeues it. runPostInit fetches the IP claim, starts the publisher's thread and begins
 * attribution; onDestroy stops the queue, callbacks, receiver and pool. Id futures are created
 * once under the object's lock, registries are copied under their own locks, and the IP claim
 * field is volatile.
 */
package io.belriza

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnCompleteListener
import org.json.JSONObject
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The SDK's shared state and the BelriZaSdk calls that BelriZaSdkImpl does not make itself: the task and
 * callback executors, the ids it gathers (advertiser id, app set id, IP claim), the listeners of attribution,
 * retargeting and deep links, the custom user id and the integrations.
 */
abstract class SdkCore(
    application: Application,
    @JvmField val cTrackingId: String?,
    @JvmField val cTrackingProvider: String,
    @JvmField val linkShortener: UrlShortener,
    @JvmField val taskExecutor: ThreadPoolExecutor,
    logger: Logger,
    @JvmField val attributionPublisher: ApiClient,
    @JvmField val sdkConfig: SizeConfig,
    @JvmField val deviceInfo: DeviceInfo,
    @JvmField val settings: ApiRequest,
    @JvmField val eventBatchWindowSeconds: Long,
    contextServiceFactory: (SdkCore, Context) -> SdkContextService,
    runCallbacksOnMainThread: Boolean
) : BelriZaSdk {
    /**
     * The Application itself, exposed as a Context; it lives as long as the process, so holding it
     * pins no activity.
     */
    @JvmField val context: Context = application
    @JvmField val userEventRules = UserEventRules()
    /**
     * Built from the constructor's logger parameter, not from the property below, which is this
     * same object: inside a Kotlin initializer the parameter shadows the property.
     */
    @JvmField val eventStorage = EventStorage(application, logger, attributionPublisher, taskExecutor)
    /** The SDK's logger: the app's logger, whose messages and metrics the SDK also keeps and publishes. */
    @JvmField val logger: Logger = eventStorage
    @JvmField val logsPublisher = PeriodicLogsPublisher(eventStorage)
    /**
     * Consulted by publishEvent to measure how long a timed progression ran; a negative result
     * marks an event with no duration.
     */
    @JvmField val appStartTracker: AppLifecycleListener = EventTimeTracker(application)
    /**
     * Passed this.logger explicitly to get the storage-backed logger, because a plain logger here
     * would name the constructor parameter.
     */
    @JvmField val eventPublisher = EventPublisher(this, application, this.logger, eventBatchWindowSeconds)
    /**
     * The same object as attributionPublisher, used through its EventSender side for IP claims and
     * event batches.
     */
    @JvmField val eventSender: EventSender = attributionPublisher
    /**
     * Unregistered in onDestroy only while its isRegistered flag is set.
     */
    @JvmField val bundleReceiver = BundleVersionReceiver(application, this.logger)
    /**
     * Serves the IronSource and Firebase integrations below.
     */
    @JvmField val integrationManager = IntegrationManager(this)
    @JvmField val sessionReporter = SessionReporter(this)

    /** Runs tasks on the thread pool, reporting a refusal to the given handler. */
    @JvmField val poolExecutor: TaskExecutor = object : TaskExecutor {
        // invoke has no rejection guard, so a RejectedExecutionException from the pool reaches the
        // caller.
        override fun invoke(task: Runnable) = taskExecutor.execute(task)

        // Catches only RejectedExecutionException, which a ThreadPoolExecutor with the default
        // abort policy throws once shut down, and hands it to onFailure. Errors inside the task
        // happen later on a pool thread, not here.
        override fun execute(task: Runnable, onFailure: RejectedTaskHandler) {
            try {
                taskExecutor.execute(task)
            } catch (e: RejectedExecutionException) {
                onFailure.handleRejectedExecution(e)
            }
        }

        override fun <V> wrap(promise: Promise<V>): Promise<V> = promise
    }
    /**
     * Listener callbacks run on the main thread when runCallbacksOnMainThread is set; otherwise
     * they share the pool with SDK tasks.
     */
    @JvmField val callbackExecutor: TaskExecutor = if (runCallbacksOnMainThread) MainThreadExecutor() else poolExecutor

    /**
     * Each registry keeps insertion order, so listeners are scheduled in the order they
     * registered.
     */
    private val attributionListeners = RunnableRegistry<AttributionListener>()
    private val preliminaryRetargetingListeners = RunnableRegistry<PreliminaryRetargetingParametersListener>()
    private val retargetingListeners = RunnableRegistry<RetargetingParametersListener>()
    private val deepLinkListeners = RunnableRegistry<DeepLinkListener>()
    private var advertiserIdFuture: Future<AdvertiserIdInfo>? = null
    private var appSetIdFuture: Future<AppSetIdInfo>? = null
    /**
     * Declared after poolExecutor, which its resume callback uses. Constructing the service
     * registers the lifecycle callbacks at once.
     */
    private val contextService = contextServiceFactory(this, application)

    init {
        // Kotlin runs initializers in declaration order, so this must stay below
        // attributionListeners. Registered first, DrainOnAttributionListener is scheduled ahead of
        // every app listener on each attribution, and its subscription is kept on eventPublisher.
        eventPublisher.attributionSubscription = registerAttributionListener(DrainOnAttributionListener(eventPublisher))
    }

    /** The IP claim: fetched at start, and waited for at most the decision's claims timeout by a request. */
    @JvmField val cClaim: ClaimProvider = object : ClaimProvider {
        // Volatile because refreshClaims writes it and provideClaims reads it, and the two can run
        // on different threads.
        @Volatile private var ipClaim: Future<String>? = null

        override fun refreshClaims(core: SdkCore) {
            // Starts an IP claim task on the pool and stores its future; a later refresh replaces
            // it, and readers then wait on the new task.
            ipClaim = core.submitTask(IpClaimTask(core.context, core.advertiserIdInfo, core.eventSender, core.logger, ClaimSource.IP))
        }

        override fun provideClaims(timeoutMillis: Long): Claims {
            // Before any refresh there is no future, so the result is Claims(null) without
            // waiting.
            val claim = ipClaim ?: return Claims(null)
            return try {
                // Waits at most timeoutMillis. For example, 300 with the claim still pending
                // throws TimeoutException, and a failed claim task throws ExecutionException; both
                // are caught below and give Claims(null).
                Claims(claim.get(timeoutMillis, TimeUnit.MILLISECONDS))
            } catch (e: Exception) {
                logger.debug("No IP claim within the claims timeout", DefaultLoggerFieldsBuilder().with("exception", e))
                Claims(null)
            }
        }
    }

    /**
     * resumed is true when SdkContextService passes a resumed activity's intent, and false for the
     * app's own onNewIntent call below.
     */
    abstract fun onNewIntent(intent: Intent?, resumed: Boolean)

    abstract fun getLastInstallId(): UUID?

    fun <T> submitTask(task: Task2<T>): Future<T> {
        // The ResolvableFuture is both the Runnable the pool executes and the Future returned. A
        // rejected execute throws straight to the caller, since no handler is used here.
        val future = ResolvableFuture(task)
        taskExecutor.execute(future)
        return future
    }

    /** Posted to the main looper by the constructor: fetches the claims and starts the attribution. */
    fun runPostInit() {
        // The claims are refreshed first so that the IP claim task is already running when
        // attributeUser starts the request that may wait for it.
        cClaim.refreshClaims(this)
        eventPublisher.thread.start()
        attributeUser()
    }

    override fun getSdkVersion(): Version = PackedVersion.CURRENT

    /**
     * The first call submits the fetch, and every later call returns that same future, done or
     * not, so the advertiser id is fetched once per SdkCore.
     */
    @Synchronized
    override fun getAdvertiserIdInfo(): Future<AdvertiserIdInfo> =
        advertiserIdFuture ?: submitTask(AdvertiserIdFetcher(context, eventStorage)).also { advertiserIdFuture = it }

    @Synchronized
    fun getAppSetId(): Future<AppSetIdInfo> =
        appSetIdFuture ?: submitTask(AppSetIdFetcher(context, logger)).also { appSetIdFuture = it }

    override fun getAppVersionAtInstall(): Version? {
        // -1 is also the default, so a missing value and a stored -1 both mean no recorded version
        // and yield null. Any other long is unpacked by PackedVersion.
        val packed = context.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE).getLong("install_app_version", -1L)
        return if (packed == -1L) null else PackedVersion(packed)
    }

    /**
     * Each call returns a Subscription that removes this one entry. Registering the same listener
     * twice gives two entries and two calls.
     */
    override fun registerAttributionListener(listener: AttributionListener): Subscription = attributionListeners.add(listener)

    override fun registerPreliminaryRetargetingParametersListener(ptrl: PreliminaryRetargetingParametersListener): Subscription =
        preliminaryRetargetingListeners.add(ptrl)

    override fun registerRetargetingParametersListener(rtrl: RetargetingParametersListener): Subscription = retargetingListeners.add(rtrl)

    override fun registerDeepLinkListener(listener: DeepLinkListener): Subscription = deepLinkListeners.add(listener)

    /**
     * Copies the values under the registry's own lock, the one that add and Subscription also
     * take. Dispatch loops therefore iterate a snapshot, and listeners may subscribe or
     * unsubscribe during a callback.
     */
    private fun <T> entries(registry: RunnableRegistry<T>): List<T> = synchronized(registry) { ArrayList(registry.entries.values) }

    fun onAttributionReceived(attribution: AttributionResponse) {
        // The loop only schedules; each listener runs in its own callbackExecutor task. A rejected
        // task goes to ShutdownRejectionHandler.
        for (listener in entries(attributionListeners)) {
            callbackExecutor.execute({ listener.onAttributionReceived(attribution) },
                ShutdownRejectionHandler(this, ShutdownRejectionHandler.ATTRIBUTION_SUBSCRIPTION_REJECTED))
        }
    }

    /**
     * The same dispatch as onAttributionReceived, under a second name.
     */
    fun updateAttribution(attribution: AttributionResponse) = onAttributionReceived(attribution)

    fun updateParameters(parameters: RetargetingParameters?) {
        // A null means there is nothing to report, so no listener is scheduled.
        if (parameters == null) return
        for (listener in entries(retargetingListeners)) {
            callbackExecutor.execute({ listener.onRetargetingParameters(parameters) },
                ResumeRejectionHandler(this, "Could not call retargeting parameter subscription, SDK is shutting down"))
        }
    }

    fun handleRetargetingParameters(parameters: PreliminaryRetargetingParameters) {
        for (listener in entries(preliminaryRetargetingListeners)) {
            callbackExecutor.execute({ listener.onPreliminaryRetargetingParameters(parameters) },
                ResumeRejectionHandler(this, ResumeRejectionHandler.RETARGETING_SUBSCRIPTION_REJECTED))
        }
    }

    fun handleDeepLink(data: DeepLinkData) {
        for (listener in entries(deepLinkListeners)) {
            // Each task calls the two-argument overload below on the callback executor's thread.
            callbackExecutor.execute({ handleDeepLink(data, listener) },
                IntentRejectionHandler(this, IntentRejectionHandler.DEEP_LINK_SUBSCRIPTION_REJECTED))
        }
    }

    /**
     * Runs on the current thread; a null listener makes the call a no-op.
     */
    fun handleDeepLink(data: DeepLinkData, listener: DeepLinkListener?) {
        listener?.onDeepLink(data)
    }

    /**
     * Wraps a raw Uri and calls one given listener directly, bypassing the registry and
     * callbackExecutor.
     */
    fun deliverDeepLink(uri: Uri, listener: DeepLinkListener?) = handleDeepLink(UriDeepLinkData(uri), listener)

    /**
     * Logs, as an error, the same message the deep-link rejection handler is built with.
     */
    fun onDeepLinkError() = logger.error(IntentRejectionHandler.DEEP_LINK_SUBSCRIPTION_REJECTED)

    /**
     * The app-facing overload marks the intent as not coming from a resume.
     */
    override fun onNewIntent(intent: Intent) = onNewIntent(intent, false)

    override fun <V> toPromise(input: Future<V>, p: Promise<V>) {
        // Blocks a pool thread until input completes, so a Future that never completes holds that
        // thread.
        poolExecutor.execute({
            try {
                p.resolve(input.get())
            } catch (e: ExecutionException) {
                // Unwraps ExecutionException so p sees the task's own error; the wrapper itself is
                // passed only when it has no cause.
                p.reject(e.cause ?: e)
            } catch (t: Throwable) {
                // Anything else, such as a cancellation or an interrupt, reaches p as is.
                p.reject(t)
            }
        }, ShutdownRejectionHandler(this, "Could not wait for a result, SDK is shutting down"))
    }

    override fun setCustomUserId(userId: String): Future<*> = initAttribution(userId, null)

    /** Publishes a custom user id once attribution is known, unless it is stored for this install or in flight. */
    fun initAttribution(customUserId: String, reason: String?): Future<*> = submitTask<Any?> { promise ->
        val fields = DefaultLoggerFieldsBuilder().with("customUserId", customUserId).with("reason", reason)
        try {
            // Blocks this pool task until attribution completes; the custom id is tied to the
            // install id in that response.
            val response = attributeUser().get()
            val userId = response.userId.toString()
            val installId = response.installId
            // Handed to lookup, then settled below with the send's outcome, so whatever waits on
            // it learns whether this send succeeded.
            val pending = PromiseFuture<Any?>()
            val future = CustomUserIdCache.lookup(installId, customUserId, pending, this)
            // Given a future, this call waits for it and passes on its value or error instead of
            // sending again.
            if (future != null) {
                try {
                    promise.resolve(future.get())
                } catch (e: Throwable) {
                    promise.reject(e)
                }
            } else if (ContextInfo.from(context) == null) {
                promise.resolve(null)
            } else {
                // Blocks again, this time for the advertiser id, which is fetched at most once per
                // SdkCore.
                val advertiserId = advertiserIdInfo.get().advertiserId
                val request = InstallIdentity(installId.toString(), customUserId)
                logger.info("Publishing new custom user id", fields)
                // On success the pair is stored in CustomUserIdCache before pending resolves. On
                // failure pending is rejected and nothing is stored.
                attributionPublisher.sendCustomUserId(context, logger, request, advertiserId, userId, installId.toString(),
                    ChainedPromise(promise, { value ->
                        CustomUserIdCache.store(context, installId, customUserId)
                        pending.resolve(value)
                    }, { error -> pending.reject(error) }))
            }
        } catch (e: Throwable) {
            // Reached when the attribution, the advertiser id or the send call itself throws.
            // Errors from a cached future were already turned into a rejection above.
            logger.error("Failed to publish custom user id", e, fields)
            promise.reject(e)
        }
    }

    override fun publishFirebaseAppInstanceId(appInstanceId: String): Future<*> =
        submitTask(PublishFirebaseInstanceIdTask(this, appInstanceId))

    override fun getAffiliateLink(baseLink: String): Future<String> = submitTask(ShortenLinkTask(this, baseLink))

    override fun integrateWithIronSource(hashedAdvertiserId: String): Future<*> = submitTask<Any> { promise ->
        val error = integrationManager.initIronSource(hashedAdvertiserId)
        // initIronSource reports failure by returning an error instead of throwing; success
        // resolves with a fresh placeholder object.
        if (error != null) promise.reject(error) else promise.resolve(Any())
    }

    override fun integrateWithIronSource(userIdSource: IronSourceUserIdSource): Future<*> = submitTask<Any> { promise ->
        val userId: String
        try {
            // Blocks until attribution completes; its user id is what initIronSource receives.
            userId = attributeUser().get().userId.toString()
        } catch (e: Throwable) {
            logger.error("Failed to get user id for ironsource integration", e)
            promise.reject(e)
            // Leaves only the task lambda, so initIronSource is never called without a user id.
            return@submitTask
        }
        val error = integrationManager.initIronSource(userId)
        if (error != null) promise.reject(error) else promise.resolve(Any())
    }

    @Deprecated("Deprecated in favor of integrateWithIronSource(IronSourceUserIdSource)")
    override fun integrateWithIronSource(): Future<*> = integrateWithIronSource(IronSourceUserIdSource.BelriZa)

    /** Asks Firebase Analytics, when the app has it, for its app instance id and publishes it. */
    override fun integrateWithFirebase(): Future<*> {
        val promise = PromiseFuture<Any?>()
        try {
            // Looked up by name so that apps without Firebase Analytics still run; in that case
            // the ClassNotFoundException branch below is taken.
            val analytics = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            // getInstance is static, hence the null receiver. The !! turns a null Task into a
            // NullPointerException, which the Throwable branch turns into a rejection.
            val task = analytics.getMethod("getAppInstanceId").invoke(analytics.getMethod("getInstance", Context::class.java).invoke(null, context))!!
            val taskClass = task.javaClass
            // The methods are looked up on the Task's runtime class and handed with the promise to
            // FirebaseCompleteHandler; on this path the promise is returned unsettled.
            val handler = FirebaseCompleteHandler(integrationManager, taskClass, taskClass.getMethod("isComplete"),
                taskClass.getMethod("getResult"), promise, taskClass.getMethod("getException"))
            // A dynamic proxy implements OnCompleteListener and forwards its calls to the handler,
            // so no compiled listener class refers to the Task type.
            val listener = Proxy.newProxyInstance(OnCompleteListener::class.java.classLoader, arrayOf(OnCompleteListener::class.java), handler)
            taskClass.getMethod("addOnCompleteListener", OnCompleteListener::class.java).invoke(task, listener)
        } catch (e: ClassNotFoundException) {
            logger.debug("No Firebase Analytics found, integration disabled")
            // The absence of Firebase Analytics is not an error: the future resolves with null.
            promise.resolve(null)
        } catch (t: Throwable) {
            logger.error("Failed to integrate with Firebase", t)
            promise.reject(t)
        }
        return promise
    }

    /**
     * These four methods only log a warning; they start no work and return no future.
     */
    override fun integrateWithAppLovin() = logger.warn("The AppLovin integration is not part of this SDK build")

    override fun integrateWithAdColony() = logger.warn("The AdColony integration is not part of this SDK build")

    override fun integrateWithChartboost() = logger.warn("The Chartboost integration is not part of this SDK build")

    override fun integrateWithUnityAds() = logger.warn("The Unity Ads integration is not part of this SDK build")

    /**
     * Queues an event for the publisher's worker. A finish or fail event of a timed progression carries the time since
     * its start in milliseconds; an event that the server's sampling rules drop is not queued.
     */
    override fun publishEvent(event: PublishableUserEvent): Future<*> {
        // A negative duration means the event is not a timed finish or fail and is queued
        // unchanged. For example, a finish 1500 ms after its start is rebuilt with
        // setMilliseconds(1500).
        val duration = appStartTracker.measureDuration(event)
        val timed = if (duration < 0) event else UserEventBuilder(event).setMilliseconds(duration).build()
        val name = timed.name
        // A record with no id, built only to run the sampling rules; the event that gets queued is
        // the timed one.
        val record = UserEventRecord(null, name.name, name.category, name.element, name.action, timed.dimensions, timed.value,
            timed.unit, timed.currency, timed.happenedAt)
        // The rules run on a one-element list. An empty result means the event was sampled out,
        // and the caller gets a completed future holding null.
        if (EventLimiter.applyRules(listOf(record), userEventRules.rules, logger).isEmpty()) {
            return CompletedFuture(null)
        }
        val promise = PromiseFuture<EventPublisher.PendingEvent>()
        // The promise travels with the event. publishEvents resolves it once its batch is sent; a
        // batch that fails leaves it unsettled.
        val pending = EventPublisher.PendingEvent(eventPublisher.eventStore.nextEventId(context), UUID.randomUUID(), timed, promise)
        // A stopped publisher, or a queue whose offer returns false instead of blocking, yields a
        // failed future rather than a thrown exception.
        if (eventPublisher.stopped.get() || !eventPublisher.pendingEvents.offer(EventPublisher.QueuedEvent(pending))) {
            return FailedFuture<Any>(IllegalStateException("The event queue is full or stopped"))
        }
        return promise
    }

    /**
     * Sends a batch of the publisher's worker once attribution is known; a sent event leaves the event store, a batch
     * that fails waits in the publisher's pending queue for the next attribution.
     */
    fun publishEvents(events: List<EventPublisher.PendingEvent>) {
        // Runs on the pool. SendEventsTask receives the attribution future from attributeUser()
        // along with the advertiser id future and the tracking ids.
        submitTask<JSONObject> { promise ->
            SendEventsTask(context, eventStorage, events, advertiserIdInfo, cTrackingId, cTrackingProvider, attributeUser(),
                bundleReceiver, eventSender).execute(ChainedPromise(promise, {
                // Stored events use keys event_<id> in their own preferences file. For example, a
                // sent batch with ids 7 and 8 removes event_7 and event_8.
                val store = context.getSharedPreferences("belriza-attribution-event-store", Context.MODE_PRIVATE).edit()
                for (event in events) {
                    store.remove("event_" + event.id)
                    // Each queued event's promise from publishEvent is resolved here, with the
                    // event itself.
                    event.promise?.resolve(event)
                }
                // apply writes the removals in the background, after the promises have already
                // been resolved.
                store.apply()
            }, { error ->
                logger.error("Failed to publish events", error)
                // The whole batch goes back to pendingQueue under eventPublisher's lock, and its
                // promises stay unsettled.
                synchronized(eventPublisher) { eventPublisher.pendingQueue.addAll(events) }
            }))
        }
    }

    /**
     * An ad impression is the format's show event (ad_<format>_show). The arguments go to dimensions by position, not
     * by name: ad_network_name -> ad_sdk_name, ad_unit_id -> ad_network, ad_unit_name -> ad_placement, placement_name ->
     * ad_segment_name, creative_id -> ad_instance_name, creative_name -> ad_bundle_id. placement_id is unused, and the
     * money goes to the value.
     */
    override fun forwardAdImpression(ad_format: String, ad_network_name: String, ad_unit_id: String?, ad_unit_name: String?,
                                     placement_id: String?, placement_name: String?, creative_id: String?, creative_name: String?,
                                     money: Money): Boolean {
        // For example, ad_format "banner" looks for the catalogue event ad_banner_show. A format
        // with no such event returns false and queues nothing.
        val event = UserEventBuilder(UserEvent.ALL_EVENTS.find { it.name == "ad_${ad_format}_show" } ?: return false)
        event.setDimension(EventParam.AD_SDK_NAME, ad_network_name)
        event.setDimension(EventParam.AD_NETWORK, ad_unit_id)
        event.setDimension(EventParam.AD_PLACEMENT, ad_unit_name)
        event.setDimension(EventParam.AD_SEGMENT_NAME, placement_name)
        event.setDimension(EventParam.AD_INSTANCE_NAME, creative_id)
        event.setDimension(EventParam.AD_BUNDLE_ID, creative_name)
        // The Money becomes the event's value; it is checked only later, when forward calls
        // validate.
        event.setValue(money)
        return forward(event)
    }

    /**
     * Passes the enum's encodedName as the format string and otherwise behaves as the string
     * overload.
     */
    override fun forwardAdImpression(ad_format: AdFormat, ad_network_name: String, ad_unit_id: String?, ad_unit_name: String?,
                                     placement_id: String?, placement_name: String?, creative_id: String?, creative_name: String?,
                                     money: Money): Boolean = forwardAdImpression(ad_format.encodedName, ad_network_name, ad_unit_id,
        ad_unit_name, placement_id, placement_name, creative_id, creative_name, money)

    override fun forwardInAppProductPurchase(product_id: String, product_name: String?, money: Money, transaction_id: String?,
                                             signature: String): Boolean =
        forward(PurchaseEvent(null, product_name, product_id, signature, money, null))

    override fun forwardInAppSubscriptionPurchase(subscription_id: String, subscription_name: String?, money: Money,
                                                  transaction_id: String?, signature: String): Boolean =
        forward(PurchaseSubscriptionEvent(null, subscription_name, subscription_id, signature, money, null))

    /** Queues a valid event as publishEvent does; false for an invalid one, or one that is dropped or finds no room. */
    private fun forward(event: PredefinedUserEvent): Boolean = try {
        event.validate()
        // publishEvent returns a PromiseFuture only when the event was queued. The CompletedFuture
        // of a sampled-out event and the FailedFuture of a full or stopped queue both give false.
        publishEvent(event.build()) is PromiseFuture<*>
    } catch (e: InvalidFieldException) {
        // An invalid field gives false; nothing is queued or logged.
        false
    }

    override fun onDestroy() {
        // The flag is set first, so publishEvent refuses events from here on. The marker queued
        // next carries no event.
        eventPublisher.stopped.set(true)
        eventPublisher.pendingEvents.offer(EventPublisher.QueuedEvent(null))
        logsPublisher.runState.set(1)
        // Resumed activities no longer hand their intents to the SDK.
        contextService.unregister()
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the flag check and its reset.
        if (bundleReceiver.isRegistered) {
            context.unregisterReceiver(bundleReceiver)
            bundleReceiver.isRegistered = false
        }
        // Runs last. Tasks already queued still run, but new ones are rejected:
        // poolExecutor.execute routes the rejection to its handler, while submitTask lets it reach
        // the caller.
        taskExecutor.shutdown()
    }
}
