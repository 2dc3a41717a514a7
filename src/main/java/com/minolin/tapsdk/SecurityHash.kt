/*
 * Holds an optional placement tag, token and timestamp, all null by default.
 */
package com.minolin.tapsdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys come from the SerialName values, not the property names.
 */
@Serializable
data class SecurityHash(
    @SerialName("placement_tag")
    val placementTag: String? = null,
    @SerialName("sec_token")
    val token: String? = null,
    @SerialName("sec_timestamp")
    val timestamp: String? = null
)
