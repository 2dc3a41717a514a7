/*
 * Packages one of twenty-two deferred actions as a Runnable. Each public constructor stores a
 * fixed classId plus three arguments, and run() later casts those arguments back and executes the
 * body for that classId. The bodies cover activity tracking on a new intent, background
 * EmojiCompat font loading, Facebook login code exchange, ExoPlayer event delivery, Play services
 * Task chaining, third-party SDK callbacks, deep-link handling and Retrofit callback delivery. An
 * instance holds no state beyond its own read-only fields, and nothing happens until run() is
 * invoked.
 */
package io.belriza

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.webkit.ValueCallback

import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiCompatInitializer
import androidx.emoji2.text.`EmojiCompatInitializer$BackgroundDefaultLoader$1`
import androidx.emoji2.text.FontRequestEmojiCompatConfig

import com.chartboost.sdk.Tracking.e
import com.facebook.FacebookException
import com.facebook.FacebookRequestError
import com.facebook.FacebookServiceException
import com.facebook.login.CustomTabLoginMethodHandler
import com.facebook.login.LoginClient
import com.facebook.login.NativeAppLoginMethodHandler
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaPeriodQueue
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.messaging.EnhancedIntentService
import com.tapr.internal.activities.event.EventActivity
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.operation.load.LoadOperationState
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.core.properties.SdkProperties
import com.unity3d.services.core.webview.WebView

import java.io.IOException
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor

import retrofit2.Callback
import retrofit2.`DefaultCallAdapterFactory$ExecutorCallbackCall$1`
import retrofit2.Response

// Several merged lambda bodies; classId selects which one run() executes.
public final /* synthetic */ class ExternalSyntheticLambda20 private constructor(
    @JvmField val classId: Int,
    @JvmField val arg0: Any?,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?
) : Runnable {
    /**
     * Each branch casts arg0..arg2 back to the types its constructor accepted. Since classId is
     * set only through those typed constructors, a branch never gets another constructor's
     * arguments, and 0x15 is the only value that reaches else.
     */
    override fun run() {
        when (classId) {
            0x0 -> {
                // The intent is handled first, then lifecycle resume and app-start tracking, and
                // only after that is each ActivityTracker compared with this activity's class.
                val sdkCore = arg0 as SdkCore; val intent = arg1 as Intent; val activity = arg2 as Activity
                sdkCore.onNewIntent(intent, true)
                sdkCore.appLifecycle.onResume()
                sdkCore.appStartTracker.handleAppStart()
                // A Hidden tracker for the same class becomes Showing with a fresh shownAtMillis
                // and accumulatedMillis 0, while a Hidden tracker for another class is skipped. A
                // Showing tracker for the same class is only restamped and keeps
                // accumulatedMillis. A Showing tracker for another class becomes Hidden and is
                // reported through hide(). Any other state is skipped, and only the three
                // non-skipped paths reach attach().
                for (tracker in sdkCore.activityTrackers) {
                    val showing: ActivityTracker.DisplayState = ActivityTracker.DisplayState.Showing
                    when (tracker.state) {
                        ActivityTracker.DisplayState.Hidden -> if (activity.javaClass == tracker.activityClass) {
                            tracker.state = showing
                            tracker.shownAtMillis = System.currentTimeMillis()
                            tracker.accumulatedMillis = 0L
                        } else continue
                        ActivityTracker.DisplayState.Showing -> if (activity.javaClass == tracker.activityClass) {
                            tracker.state = showing
                            tracker.shownAtMillis = System.currentTimeMillis()
                        } else {
                            // hide() receives accumulatedMillis before it is zeroed below; moving
                            // the reset above this call would make it report 0.
                            tracker.state = ActivityTracker.DisplayState.Hidden
                            tracker.hide(sdkCore, tracker.accumulatedMillis)
                            tracker.shownAtMillis = 0L
                            tracker.accumulatedMillis = 0L
                        }
                        else -> continue
                    }
                    tracker.attach(activity.application)
                }
            }
            0x1 -> {
                val loader = arg0 as EmojiCompatInitializer.BackgroundDefaultLoader
                val callback = arg1 as EmojiCompat.MetadataRepoLoaderCallback
                val executor = arg2 as ThreadPoolExecutor
                // Any Throwable in this block, including a ClassCastException when the config's
                // loader is not a FontRequestMetadataLoader, ends in callback.onFailed followed by
                // shutdown of the executor.
                try {
                    val config: EmojiCompat.Config? = DefaultEmojiCompatConfig.create(loader.mContext)
                    // A null config means no font provider was found; throwing here routes that
                    // case into the same failure path as any other error.
                    if (config == null) throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.mMetadataLoader as FontRequestEmojiCompatConfig.FontRequestMetadataLoader
                    // Writes the executor into the metadata loader while holding its mLock, before
                    // load() is called, so the loader already holds this executor when loading
                    // starts.
                    synchronized(metadataLoader.mLock) { metadataLoader.mExecutor = executor }
                    config.mMetadataLoader.load(`EmojiCompatInitializer$BackgroundDefaultLoader$1`(loader, callback, executor))
                } catch (error: Throwable) { callback.onFailed(error); executor.shutdown() }
            }
            0x2 -> e.`$r8$lambda$H1x4sdMh0HdFaVyMgI0RWyT8KwE`(arg0 as e, arg1 as com.chartboost.sdk.Model.i,
                    arg2 as com.chartboost.sdk.Tracking.i)
            0x3 -> {
                val handler = arg0 as CustomTabLoginMethodHandler; val request = arg1 as LoginClient.Request; val bundle = arg2 as Bundle
                // On success, onComplete gets the bundle and a null error. A FacebookException
                // from either call leads to onComplete with a null bundle and that exception.
                try { handler.processCodeExchange(request, bundle); handler.onComplete(request, bundle, null) }
                catch (e: FacebookException) { handler.onComplete(request, null, e) }
            }
            0x4 -> {
                val handler = arg0 as NativeAppLoginMethodHandler; val request = arg1 as LoginClient.Request; val bundle = arg2 as Bundle
                // The FacebookServiceException catch comes first, so a service error reports its
                // type, message and numeric code (turned into a string). Any other
                // FacebookException reports only its message, with null type and code.
                try { handler.processCodeExchange(request, bundle); handler.handleResultOk(request, bundle) }
                catch (e: FacebookServiceException) {
                    val requestError: FacebookRequestError = e.requestError
                    handler.handleResultError(request, requestError.errorType, requestError.errorMessage, requestError.errorCode.toString())
                } catch (e: FacebookException) { handler.handleResultError(request, null, e.message, null) }
            }
            0x5 -> {
                val queue = arg0 as MediaPeriodQueue; val builder = arg1 as ImmutableList.Builder<MediaSource.MediaPeriodId>
                val id = arg2 as MediaSource.MediaPeriodId?
                val analyticsCollector: AnalyticsCollector = queue.analyticsCollector
                val mediaPeriodQueue = builder.build()
                val mediaPeriodQueueTracker: AnalyticsCollector.MediaPeriodQueueTracker = analyticsCollector.mediaPeriodQueueTracker
                val player: Player? = analyticsCollector.player
                // A null player fails here with a NullPointerException before any tracker field is
                // changed.
                Objects.requireNonNull(player)
                mediaPeriodQueueTracker.mediaPeriodQueue = ImmutableList.copyOf(mediaPeriodQueue)
                // On an empty queue the playing and reading periods keep their previous values.
                // Otherwise the first entry becomes the playing period and id becomes the reading
                // period, which must then be non-null.
                if (!mediaPeriodQueue.isEmpty()) {
                    mediaPeriodQueueTracker.playingMediaPeriod = mediaPeriodQueue[0]
                    Objects.requireNonNull(id)
                    mediaPeriodQueueTracker.readingMediaPeriod = id
                }
                // currentPlayerMediaPeriod is computed only when unset, from the player, the
                // stored queue, the playing period and period. An existing value is kept, and only
                // the timelines are refreshed below.
                if (mediaPeriodQueueTracker.currentPlayerMediaPeriod == null) {
                    mediaPeriodQueueTracker.currentPlayerMediaPeriod = AnalyticsCollector.MediaPeriodQueueTracker.findCurrentPlayerMediaPeriodInQueue(player,
                            mediaPeriodQueueTracker.mediaPeriodQueue, mediaPeriodQueueTracker.playingMediaPeriod,
                            mediaPeriodQueueTracker.period)
                }
                mediaPeriodQueueTracker.updateMediaPeriodTimelines(player!!.currentTimeline)
            }
            0x6 -> {
                val dispatcher = arg0 as AudioRendererEventListener.EventDispatcher; val format = arg1 as Format
                val evaluation = arg2 as DecoderReuseEvaluation?
                val listener: AudioRendererEventListener = dispatcher.listener
                val sdkInt: Int = Util.SDK_INT
                // Both overloads are called in this order: the one-argument form first, then the
                // form that also carries the possibly null reuse evaluation.
                listener.onAudioInputFormatChanged(format)
                dispatcher.listener.onAudioInputFormatChanged(format, evaluation)
            }
            0x7 -> {
                // This branch and the next add the dispatcher's windowIndex and mediaPeriodId to
                // the event before calling the listener passed as arg1.
                val dispatcher = arg0 as DrmSessionEventListener.EventDispatcher
                (arg1 as DrmSessionEventListener).onDrmSessionManagerError(dispatcher.windowIndex, dispatcher.mediaPeriodId, arg2 as Exception)
            }
            0x8 -> {
                val dispatcher = arg0 as MediaSourceEventListener.EventDispatcher
                (arg1 as MediaSourceEventListener).onDownstreamFormatChanged(dispatcher.windowIndex, dispatcher.mediaPeriodId, arg2 as MediaLoadData?)
            }
            0x9 -> {
                val dispatcher = arg0 as VideoRendererEventListener.EventDispatcher; val format = arg1 as Format
                val evaluation = arg2 as DecoderReuseEvaluation?
                val listener: VideoRendererEventListener = dispatcher.listener
                val sdkInt: Int = Util.SDK_INT
                // Same call order as the audio branch: the one-argument overload first, then the
                // one with the evaluation.
                listener.onVideoInputFormatChanged(format)
                dispatcher.listener.onVideoInputFormatChanged(format, evaluation)
            }
            0xa -> {
                val callable = arg0 as Callable<*>; val executor = arg1 as Executor; val source = arg2 as TaskCompletionSource<Any?>
                val continuationService: ExecutorService = Utils.TASK_CONTINUATION_EXECUTOR_SERVICE
                // The callable must return a Task, whose outcome is continued on the given
                // executor through ExternalSyntheticLambda11, which is handed the source. An
                // exception from call(), or a null or non-Task result failing the cast, is set on
                // source instead.
                try { (callable.call() as Task<Any?>).continueWith(executor, ExternalSyntheticLambda11(source)) }
                catch (e: Exception) { source.setException(e) }
            }
            0xb -> {
                val service = arg0 as EnhancedIntentService; val intent = arg1 as Intent; val source = arg2 as TaskCompletionSource<Any?>
                // finally sets a null result on source even when handleIntent throws; that
                // exception still propagates out of run() afterwards.
                try { service.handleIntent(intent) } finally { source.setResult(null) }
            }
            // Branches 0xc through 0x10 do no work of their own: they pass their three arguments,
            // in order, to a static method on the class shown.
            0xc -> EventActivity.`$r8$lambda$iUoLSzHqa99c_UR21qXqyTbFIsY`(arg0 as EventActivity, arg1 as String?, arg2 as Handler)
            0xd -> LoadOperationState.`$r8$lambda$oT_ZhD0dbnciHfzuBniREdokSfQ`(arg0 as LoadOperationState,
                    arg1 as UnityAds.UnityAdsLoadError, arg2 as String?)
            0xe -> ShowOperationState.`$r8$lambda$wH0FRZEAXHKY5TAco05gxa2_f8A`(arg0 as ShowOperationState,
                    arg1 as UnityAds.UnityAdsShowError, arg2 as String?)
            0xf -> SdkProperties.`$r8$lambda$mK2WeWX8Pb_Cp7oMZdVkKBC1v4A`(arg0 as IUnityAdsInitializationListener,
                    arg1 as UnityAds.UnityAdsInitializationError, arg2 as String?)
            0x10 -> WebView.`$r8$lambda$_rTxiPsfKa4Kd9bNxyET7_zYdWU`(arg0 as WebView, arg1 as String?, arg2 as ValueCallback<*>)
            // Wraps the Uri in UriDeepLinkData, then hands it over as 0x13 does with ready-made
            // DeepLinkData.
            0x11 -> {
                // The constructor takes a BelriZaSdkImpl, so this cast always holds for
                // instances built here.
                val sdkCore: SdkCore = arg0 as BelriZaSdkImpl; val uri = arg1 as Uri; val listener = arg2 as DeepLinkListener?
                sdkCore.handleDeepLink(UriDeepLinkData(uri), listener)
            }
            0x12 -> {
                // The message may be null; it is logged before attribution is fetched with the
                // possibly null callback.
                val impl = arg0 as BelriZaSdkImpl; val message = arg1 as String?; val callback = arg2 as AttributionCallback?
                impl.logger.info(message)
                impl.fetchAttribution(callback)
            }
            0x13 -> { val sdkCore = arg0 as SdkCore; sdkCore.handleDeepLink(arg1 as DeepLinkData, arg2 as DeepLinkListener?) }
            // Both Retrofit branches report to callback against the outer call this$0, not against
            // the wrapper itself.
            0x14 -> { val callbackWrapper = arg0 as `DefaultCallAdapterFactory$ExecutorCallbackCall$1`; val callback = arg1 as Callback<Any?>
                callback.onFailure(callbackWrapper.`this$0`, arg2 as Throwable) }
            else -> { val callbackWrapper = arg0 as `DefaultCallAdapterFactory$ExecutorCallbackCall$1`; val callback = arg1 as Callback<Any?>
                val response: Response<Any?> = arg2 as Response<Any?>
                // If the delegate call was canceled by the time this runs, the response is dropped
                // and reported as a failure with IOException("Canceled"), so canceled calls get
                // onFailure here instead of onResponse.
                if (callbackWrapper.`this$0`.delegate.isCanceled) { callback.onFailure(callbackWrapper.`this$0`, IOException("Canceled")) } else { callback.onResponse(callbackWrapper.`this$0`, response) }
            }
        }
    }
    /**
     * The constructor overloads differ by parameter types, and the classId each one fixes does not
     * follow declaration order (0x0 is declared near the end, 0xf before 0xd), so check the ids
     * when adding one.
     */
    constructor(loader: EmojiCompatInitializer.BackgroundDefaultLoader, callback: EmojiCompat.MetadataRepoLoaderCallback, executor: ThreadPoolExecutor) :
        this(0x1, loader, callback, executor)
    constructor(tracking: e, model: com.chartboost.sdk.Model.i, event: com.chartboost.sdk.Tracking.i) : this(0x2, tracking, model, event)
    constructor(handler: CustomTabLoginMethodHandler, request: LoginClient.Request, bundle: Bundle) : this(0x3, handler, request, bundle)
    constructor(handler: NativeAppLoginMethodHandler, request: LoginClient.Request, bundle: Bundle) : this(0x4, handler, request, bundle)
    constructor(queue: MediaPeriodQueue, builder: ImmutableList.Builder<MediaSource.MediaPeriodId>, id: MediaSource.MediaPeriodId?) :
        this(0x5, queue, builder, id)
    constructor(dispatcher: AudioRendererEventListener.EventDispatcher, format: Format, evaluation: DecoderReuseEvaluation?) :
        this(0x6, dispatcher, format, evaluation)
    constructor(dispatcher: DrmSessionEventListener.EventDispatcher, listener: DrmSessionEventListener, error: Exception) :
        this(0x7, dispatcher, listener, error)
    constructor(dispatcher: MediaSourceEventListener.EventDispatcher, listener: MediaSourceEventListener, data: MediaLoadData?) : this(0x8, dispatcher, listener, data)
    constructor(dispatcher: VideoRendererEventListener.EventDispatcher, format: Format, evaluation: DecoderReuseEvaluation?) :
        this(0x9, dispatcher, format, evaluation)
    constructor(service: EnhancedIntentService, intent: Intent, source: TaskCompletionSource<Any?>) :
        this(0xb, service, intent, source)
    constructor(activity: EventActivity, s: String?, handler: Handler) : this(0xc, activity, s, handler)
    constructor(listener: IUnityAdsInitializationListener, error: UnityAds.UnityAdsInitializationError, s: String?) :
        this(0xf, listener, error, s)
    constructor(state: LoadOperationState, error: UnityAds.UnityAdsLoadError, s: String?) :
        this(0xd, state, error, s)
    constructor(state: ShowOperationState, error: UnityAds.UnityAdsShowError, s: String?) :
        this(0xe, state, error, s)
    constructor(view: WebView, s: String?, callback: ValueCallback<*>) : this(0x10, view, s, callback)
    constructor(impl: BelriZaSdkImpl, uri: Uri, listener: DeepLinkListener?) :
        this(0x11, impl, uri, listener)
    constructor(impl: BelriZaSdkImpl, s: String?, callback: AttributionCallback?) : this(0x12, impl, s, callback)
    constructor(sdkCore: SdkCore, intent: Intent, activity: Activity) : this(0x0, sdkCore, intent, activity)
    constructor(sdkCore: SdkCore, data: DeepLinkData, listener: DeepLinkListener?) :
        this(0x13, sdkCore, data, listener)
    constructor(callable: Callable<*>, executor: Executor, source: TaskCompletionSource<Any?>) :
        this(0xa, callable, executor, source)
    /**
     * These two differ only in the third parameter, Throwable or Response, which selects 0x14 or
     * 0x15.
     */
    constructor(callbackWrapper: `DefaultCallAdapterFactory$ExecutorCallbackCall$1`, callback: Callback<*>, error: Throwable) :
        this(0x14, callbackWrapper, callback, error)
    constructor(callbackWrapper: `DefaultCallAdapterFactory$ExecutorCallbackCall$1`, callback: Callback<*>, response: Response<*>) :
        this(0x15, callbackWrapper, callback, response)
}
