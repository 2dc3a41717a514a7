package com.talletec.featurepoints.ui.home

import io.privonor.sdk.PrivonorOfferwallListener

/**
 * Privonor offerwall listener whose open and close events are ignored.
 */
class PrivonorOfferwallCallback(h: HomeActivity) : PrivonorOfferwallListener {
    override fun onOfferwallOpened(s: String) {
    }

    override fun onOfferwallClosed(s: String) {
    }
}
