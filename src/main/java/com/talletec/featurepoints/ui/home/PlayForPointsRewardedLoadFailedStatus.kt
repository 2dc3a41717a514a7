/*
 * Sends the same playForPointsStatus(0, 1) call through the trigger's activity web view and
 * ignores the script result.
 */
package com.talletec.featurepoints.ui.home

class PlayForPointsRewardedLoadFailedStatus(
    private val trigger: PlayForPointsTrigger
) : Runnable {

    override fun run() {
        trigger.homeActivity.mWebView.evaluateJavascript(
            "playForPointsStatus(0, 1)"
        ) { s: String? -> }
    }
}
