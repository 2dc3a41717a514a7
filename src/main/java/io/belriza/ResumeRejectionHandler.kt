package io.belriza

import java.util.concurrent.RejectedExecutionException

internal class ResumeRejectionHandler(
    private val core: SdkCore,
    private val description: String = "Could not handle app resume, SDK is shutting down"
) : RejectedTaskHandler {
    override fun handleRejectedExecution(e: RejectedExecutionException) {
        core.logger.error(description, e)
    }

    companion object {
        // Logged when a preliminary retargeting parameter subscription can no longer be called
        const val RETARGETING_SUBSCRIPTION_REJECTED =
            "Could not call preliminary retargeting parameter subscription, SDK is shutting down"
    }
}
