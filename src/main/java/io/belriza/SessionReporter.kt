package io.belriza

import java.lang.ref.WeakReference

/**
 * Hook of the session reports: while it has no worker thread, the SDK wires it to
 * nothing. The session part sets the worker and reports on reconnect and on attribution.
 */
class SessionReporter(sdk: BelriZaSdk) {
    @JvmField val sdkReference = WeakReference(sdk)
    @JvmField var worker: Thread? = null
    @JvmField var reconnectSubscription: Subscription? = null
    @JvmField var attributionSubscription: Subscription? = null

    fun onReconnected() {}

    fun onAttribution(attribution: AttributionResponse) {}
}
