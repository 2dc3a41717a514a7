/*
 * Runs one of ten small callbacks, chosen by an integer kind fixed by each constructor and cast
 * from two untyped fields. The callbacks are: deliver an HttpResult to a listener, schedule a
 * delayed step on the main looper, report batch progress, and requeue events after a retryable
 * HTTP code. The rest finish a scheduled job, acquire a DRM session, report a decoder release, add
 * to a LazySet, and complete two kinds of future from a blocking call. Each branch runs wholly on
 * whatever thread executes the task.
 */
package io.privonor.core.net

import android.content.Context
import android.app.job.JobParameters
import android.os.Looper
import androidx.appcompat.widget.`Toolbar$$ExternalSyntheticLambda1`
import androidx.profileinstaller.ProfileInstallerInitializer
import com.facebook.GraphRequestBatch
import com.facebook.ProgressOutputStream
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.concurrent.DelegatingScheduledFuture
import com.google.firebase.components.LazySet
import com.google.firebase.inject.Provider
import com.google.firebase.messaging.ImageDownload
import java.util.Random
import java.util.concurrent.Callable

/**
 * Runnable that performs one of several small tasks, selected by [kind],
 * on the two objects it was created with.
 */
class ExecutorTask : Runnable {
    /**
     * Constructors map kinds 0 to 8 directly to branches; the ImageDownload constructor passes 9,
     * which reaches the else branch.
     */
    private val kind: Int
    /**
     * receiver and argument are cast per kind in run, so their order must match the constructor
     * used.
     */
    private val receiver: Any?
    private val argument: Any?

    override fun run() {
        when (kind) {
            // Posted by ExecutorJob kind 0 on the target executor. The callback must be a
            // RequestDispatcher.ResponseHandler, or the cast fails.
            0 -> {
                (receiver as RequestDispatcher.ResponseHandler).listener?.onResult(argument as HttpResult?)
            }

            1 -> {
                val context = argument as Context
                val handler = ProfileInstallerInitializer.Handler28Impl.createAsync(Looper.getMainLooper())
                // coerceAtLeast(1) keeps the random bound positive. With 1000 it stays 1000, so
                // the delay is 5000 plus 0 to 999, that is 5000 to 5999 ms.
                handler.postDelayed(`Toolbar$$ExternalSyntheticLambda1`(context), 5000 + Random().nextInt(1000.coerceAtLeast(1)).toLong())
            }
            // The first cast smart-casts argument to ProgressOutputStream, so the two later reads
            // need no cast. The callback must also implement OnProgressCallback.
            2 -> (receiver as GraphRequestBatch.Callback as GraphRequestBatch.OnProgressCallback).onBatchProgress(
                (argument as ProgressOutputStream).requests,
                argument.batchProgress,
                argument.maxProgress
            )
            3 -> {
                val responseCode = receiver as Int?
                val processedEvents = argument
                // Acceptable codes, and codes in neither set, leave the queue untouched. A
                // retryable code requeues the events: with currentRetryCount at 2 they go back and
                // the count becomes 3. Once the count has reached 5, the whole queue is cleared
                // and the count reset to 0 instead.
                if (!AppEventsConversionsAPITransformerWebRequests.ACCEPTABLE_HTTP_RESPONSE.contains(responseCode)) {
                    if (AppEventsConversionsAPITransformerWebRequests.RETRY_EVENTS_HTTP_RESPONSE.contains(responseCode)) {
                        if (AppEventsConversionsAPITransformerWebRequests.currentRetryCount >= 5) {
                            AppEventsConversionsAPITransformerWebRequests.transformedEvents.clear()
                            AppEventsConversionsAPITransformerWebRequests.currentRetryCount = 0
                        } else {
                            // Inserting at index 0 puts these events ahead of those queued since.
                            AppEventsConversionsAPITransformerWebRequests.transformedEvents.addAll(
                                0, processedEvents as List<Map<String, Any>?>
                            )
                            AppEventsConversionsAPITransformerWebRequests.currentRetryCount++
                        }
                    }
                }
            }
            4 -> {
                val service = receiver as JobInfoSchedulerService
                val params = argument as JobParameters
                // Passing false for wantsReschedule reports the job as done and asks JobScheduler
                // not to reschedule it.
                service.jobFinished(params, false)
            }
            5 -> {
                val manager = (receiver as DefaultDrmSessionManager.PreacquiredSessionReference).`this$0`
                // A session is acquired only while prepareCallsCount is nonzero and this reference
                // has not been released. playbackLooper must be set, or the !! throws. The
                // reference is then tracked in preacquiredSessionReferences.
                if (manager.prepareCallsCount != 0 && !receiver.isReleased) {
                    receiver.session = manager.acquireSession(
                        manager.playbackLooper!!,
                        receiver.eventDispatcher,
                        argument as Format,
                        false
                    )
                    manager.preacquiredSessionReferences.add(receiver);
                }
            }
            6 -> {
                val dispatcher = receiver as VideoRendererEventListener.EventDispatcher
                val decoderName = argument as String
                // The listener is called on the thread running this task.
                dispatcher.listener.onVideoDecoderReleased(decoderName)
            }
            7 -> {
                val lazySet = receiver as LazySet<Any?>
                val provider = argument as Provider<Any?>
                // Under the set's lock: before actualSet exists the provider is queued, and
                // afterwards its value is fetched at once with get and added.
                synchronized(lazySet) {
                    if (lazySet.actualSet == null) {
                        lazySet.providers.add(provider)
                    } else {
                        lazySet.actualSet.add(provider.get())
                    }
                }
            }

            8 -> {
                val callable = receiver as Callable<Any?>
                val completer = argument as DelegatingScheduledFuture.Completer<Any?>
                // An Exception from call completes the completer exceptionally instead of escaping
                // run; Errors still propagate.
                try {
                    completer.set(callable.call())
                } catch (throwable: Exception) {
                    completer.setException(throwable)
                }
            }

            else -> {
                val download = receiver as ImageDownload
                val taskSource = argument as TaskCompletionSource<Any?>
                try {
                    // blockingDownload blocks the current thread. An Exception fails the task
                    // source instead of escaping run.
                    taskSource.setResult(download.blockingDownload())
                } catch (e: Exception) {
                    taskSource.setException(e)
                }
            }
        }
    }

    constructor(callback: RequestCallback, result: Any?) : this(callback, result, 0)

    constructor(initializer: ProfileInstallerInitializer, context: Context) : this(initializer, context, 1)

    constructor(callback: GraphRequestBatch.Callback, stream: ProgressOutputStream) : this(callback, stream, 2)

    constructor(responseCode: Int?, processedEvents: List<*>) : this(responseCode, processedEvents, 3)

    constructor(service: JobInfoSchedulerService, parameters: JobParameters) : this(service, parameters, 4)

    constructor(reference: DefaultDrmSessionManager.PreacquiredSessionReference, format: Format) : this(reference, format, 5)

    constructor(dispatcher: VideoRendererEventListener.EventDispatcher, decoderName: String) : this(dispatcher, decoderName, 6)

    constructor(set: LazySet<*>, provider: Provider<*>) : this(set, provider, 7)

    constructor(callable: Callable<*>, completer: DelegatingScheduledFuture.Completer<*>) : this(callable, completer, 8)

    constructor(download: ImageDownload, source: TaskCompletionSource<*>) : this(download, source, 9)

    /**
     * Every public constructor delegates here with a fixed kind.
     */
    private constructor(receiver: Any?, argument: Any?, kind: Int) {
        this.kind = kind
        this.receiver = receiver
        this.argument = argument
    }


}
