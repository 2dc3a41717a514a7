package com.talletec.featurepoints.ui.home

/**
 * Tells the web page that MinoLin availability is (0, 1); the result is ignored.
 */
class CanShowMinoLinRunnable(
    private val homeActivity: HomeActivity
) : Runnable {

    override fun run() {
        homeActivity.mWebView.evaluateJavascript(
            "canShowMinoLin(0, 1)"
        ) { s: String? -> }
    }
}
