/*
 * The status string goes in unquoted, so a status of "0, 1" produces playForPointsStatus( 0, 1).
 */
package com.talletec.featurepoints.ui.home

class PlayForPointsStatusRunnable(
    private val homeActivity: HomeActivity,
    private val status: String
) : Runnable {

    override fun run() {
        homeActivity.mWebView.evaluateJavascript(
            "playForPointsStatus( $status)"
        ) { s: String? -> }
    }
}
