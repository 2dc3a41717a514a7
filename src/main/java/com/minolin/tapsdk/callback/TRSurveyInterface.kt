package com.minolin.tapsdk.callback

import android.webkit.JavascriptInterface

/** The bridge "Android" of the survey wall page: the page hands the offer URLs it opens to [callback]. */
internal class TRSurveyInterface(private val callback: (String) -> Unit) {
    @JavascriptInterface
    fun openOffer(url: String) = callback(url)
}
