package com.minolin.tapsdk.models

import com.minolin.tapsdk.models.configuration.TRConfiguration
import kotlinx.serialization.Serializable

/** The quick-questions dialog's configuration for each orientation. */
@Serializable
data class OfferEventConfiguration(
    val portrait: TRConfiguration? = null,
    val landscape: TRConfiguration? = null
)
