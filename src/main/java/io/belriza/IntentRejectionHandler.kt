package io.belriza

import java.util.concurrent.RejectedExecutionException

internal class IntentRejectionHandler(
    private val core: SdkCore,
    private val description: String = "Could not handle new intent, SDK is shutting down"
) : RejectedTaskHandler {
    override fun handleRejectedExecution(e: RejectedExecutionException) {
        core.logger.error(description, e)
    }

    companion object {
        // Logged when a deep link subscription can no longer be called
        const val DEEP_LINK_SUBSCRIPTION_REJECTED = "Could not call deep link subscription, SDK is shutting down"
    }
}
