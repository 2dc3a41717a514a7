/*
 * SDK error codes 1001 to 1005, each paired with a message that errorMessage exposes, as
 * TRJSInterface does for UNABLE_TO_DECODE.
 */
package com.minolin.tapsdk.utils

enum class TapErrorCodes(val code: Int, private val message: String) {
    MISSING_ATTRIBUTE(1001, "A required attribute of the configuration is missing"),
    NOT_INITIALIZED(1002, "MinoLin SDK is not initialized"),
    NETWORK_ERROR(1003, "No internet connection"),
    MISSING_USER_IDENTIFIER(1004, "The user identifier is missing"),
    UNABLE_TO_DECODE(1005, "Unable to decode the data");

    fun errorMessage() = message
}
