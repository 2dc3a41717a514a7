package com.minolin.tapsdk.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What the orchestrator page sends when it has initialized the SDK. */
@Serializable
data class TRInitPayload(
    @SerialName("user_identifier")
    val userIdentifier: String? = null
)
