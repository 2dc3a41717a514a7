/*
 * Runs one of two promise-based tasks bound to an SdkCore. Mode 0x0 runs another Task2 through a
 * ChainedPromise whose two handlers receive the core and a list. Mode 0x1 publishes a custom user
 * id: it blocks on attribution, uses a result from the cache when one is returned, and otherwise
 * sends the id through the API client.
 */
package io.belriza

// Two merged lambda bodies; classId selects which one execute() runs.
public final /* synthetic */ class ExternalSyntheticLambda3 private constructor(
    @JvmField val classId: Int,
    @JvmField val sdkCore: SdkCore,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?
) : Task2 {
    override fun execute(promise: Promise) {
        when (classId) {
            0x0 -> {
                val task = arg1 as Task2; val list = arg2 as List<*>
                task.execute(ChainedPromise(promise, ExternalSyntheticLambda13(sdkCore, list),
                        ExternalSyntheticLambda14(sdkCore, list)))
            }
            else -> {
                val customUserId = arg1 as String; val reason = arg2 as String?
                val builder: LoggerFieldsBuilder = LoggerFieldsBuilderImpl().with("customUserId", customUserId).with("reason", reason)
                try {
                    // get() blocks until attribution completes. A failure here or in the
                    // advertiser id lookup lands in the outer catch, which logs with the
                    // customUserId and reason fields and then rejects.
                    val response = sdkCore.attributeUser().get() as AttributionResponse
                    val userId = response.userId.toString()
                    val installId = response.installId
                    val pending = PendingResult<Any?>()
                    // A non-null future from the cache settles the promise with its outcome. A
                    // failure from it is rejected by the inner catch and so is not logged.
                    val future = CustomUserIdCache.lookup(installId, customUserId, pending, sdkCore)
                    if (future != null) {
                        try {
                            promise.resolve(future.get())
                        } catch (e: Throwable) {
                            promise.reject(e)
                        }
                    } else if (ContextInfo.from(sdkCore.context) == null) {
                        promise.resolve(null)
                    } else {
                        val advertiserId = (sdkCore.advertiserIdInfo.get() as AdvertiserIdInfo).advertiserId
                        val request = CustomUserIdRequest(installId.toString(), customUserId)
                        sdkCore.logger.info("Publishing new custom user id", builder)
                        sdkCore.apiClient.sendCustomUserId(sdkCore.context, sdkCore.logger, request, advertiserId, userId, installId.toString(),
                                ChainedPromise(promise, ExternalSyntheticLambda12(sdkCore, installId, customUserId, pending),
                                FailPendingResultLambda(pending)))
                    }
                } catch (e: Throwable) {
                    sdkCore.logger.error("Failed to publish custom user id", e, builder)
                    promise.reject(e)
                }
            }
        }
    }
    constructor(sdkCore: SdkCore, task: Task2, list: List<*>) : this(0x0, sdkCore, task, list)
    constructor(sdkCore: SdkCore, customUserId: String, reason: String?) : this(0x1, sdkCore, customUserId, reason)
}
