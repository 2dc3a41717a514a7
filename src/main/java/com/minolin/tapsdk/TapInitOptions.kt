package com.minolin.tapsdk

/** Options of initialize: user attributes sent to the page once it can respond. */
data class TapInitOptions(
    val userAttributes: Map<String, Any>? = null,
    val clearPreviousAttributes: Boolean? = null
)
