/*
 * Runs playForPointsStatus(0, 1) in the trigger's activity web view and drops the JavaScript
 * result.
 */
package com.talletec.featurepoints.ui.home

class PlayForPointsViewedStatus(
    private val trigger: PlayForPointsTrigger
) : Runnable {

    override fun run() {
        trigger.homeActivity.mWebView.evaluateJavascript(
            "playForPointsStatus(0, 1)"
        ) { s: String? -> }
    }
}
