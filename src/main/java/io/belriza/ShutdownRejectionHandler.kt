/*
 * Logs a RejectedExecutionException through the core logger under its description, which defaults
 * to the shutdown-in-progress message. The companion constant is another message that callers can
 * pass in.
 */
package io.belriza

import java.util.concurrent.RejectedExecutionException

internal class ShutdownRejectionHandler(
    private val core: SdkCore,
    private val description: String = "Could not shut down SDK, a shutdown is already in progress"
) : RejectedTaskHandler {
    override fun handleRejectedExecution(e: RejectedExecutionException) {
        core.logger.error(description, e)
    }

    companion object {
        // Logged when an attribution subscription can no longer be called
        const val ATTRIBUTION_SUBSCRIPTION_REJECTED = "Could not call attribution subscription, SDK is shutting down"
    }
}
