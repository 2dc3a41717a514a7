/*
 * Passes the attributed user id to the ironSource integration and settles the promise. A failed
 * attribution lookup is logged and rejects, a non-null error from setUserId rejects, and otherwise
 * the promise resolves with a new Object.
 */
package io.belriza

public final /* synthetic */ class ExternalSyntheticLambda4(
    @JvmField val sdkCore: SdkCore
) : Task2 {
    override fun execute(promise: Promise) {
        val userId: String
        try {
            userId = (sdkCore.attributeUser().get() as AttributionResponse).userId.toString()
        } catch (e: Throwable) {
            sdkCore.logger.error("Failed to get user id for ironsource integration", e)
            promise.reject(e)
            return
        }
        val error = sdkCore.ironSourceIntegration.setUserId(userId)
        if (error != null) {
            promise.reject(error)
        } else {
            promise.resolve(Any())
        }
    }
}
