package com.minolin.tapsdk.callback

/** Told when the content of a placement is shown and when it is dismissed. */
interface TRContentCallback {
    fun onMinoLinContentShown(placementTag: String)
    fun onMinoLinContentDismissed(placementTag: String)
}
