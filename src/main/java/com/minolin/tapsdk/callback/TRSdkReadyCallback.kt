package com.minolin.tapsdk.callback

/** Called once the orchestrator page has initialized the SDK. */
interface TRSdkReadyCallback {
    fun onMinoLinSdkReady()
}
