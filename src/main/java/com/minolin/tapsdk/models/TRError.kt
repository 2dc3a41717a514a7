package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** An error of the SDK, or one that the orchestrator page reports. */
@Serializable
data class TRError(val errorCode: Int, val message: String)
