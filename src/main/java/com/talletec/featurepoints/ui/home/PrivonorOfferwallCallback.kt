package com.talletec.featurepoints.ui.home

import io.privonor.sdk.PrivonorOfferwallListener

/**
 * Privonor offerwall listener whose open and close events are ignored.
 */
class PrivonorOfferwallCallback(homeActivity: HomeActivity) : PrivonorOfferwallListener {
    override fun onOfferwallOpened(placement: String) {
    }

    override fun onOfferwallClosed(placement: String) {
    }
}
