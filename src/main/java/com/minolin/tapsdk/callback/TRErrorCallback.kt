package com.minolin.tapsdk.callback

import com.minolin.tapsdk.models.TRError

/** Receives the errors of the SDK and of the orchestrator page. */
interface TRErrorCallback {
    fun onMinoLinDidError(trError: TRError)
}
