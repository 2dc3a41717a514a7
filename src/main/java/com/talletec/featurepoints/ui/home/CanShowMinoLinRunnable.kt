package com.talletec.featurepoints.ui.home

/**
 * Tells the web page that MinoLin availability is (0, 1); the result is ignored.
 */
class CanShowMinoLinRunnable(
    private val h: HomeActivity
) : Runnable {

    override fun run() {
        h.mWebView.evaluateJavascript(
            "canShowMinoLin(0, 1)"
        ) { s: String? -> }
    }
}
