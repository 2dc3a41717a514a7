package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** A placement that the orchestrator page reports; a placement that can't be shown carries its error. */
@Serializable
data class TRPlacement(val tag: String? = null, val error: TRError? = null)
