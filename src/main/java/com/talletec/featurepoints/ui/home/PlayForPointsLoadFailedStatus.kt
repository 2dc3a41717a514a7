/*
 * Calls playForPointsStatus(0, 1) in the trigger's activity web view and discards whatever the
 * script returns.
 */
package com.talletec.featurepoints.ui.home

class PlayForPointsLoadFailedStatus(
    private val trigger: PlayForPointsTrigger
) : Runnable {

    override fun run() {
        trigger.homeActivity.mWebView.evaluateJavascript(
            "playForPointsStatus(0, 1)"
        ) { s: String? -> }
    }
}
