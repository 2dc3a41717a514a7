/*
 * Strips double quotes from a URL and loads it in the activity's web view, ignoring null or
 * invalid input.
 */
package com.minolin.tapsdk.webview

import android.webkit.URLUtil

internal class AbandonUrlLoader(private val activity: TRWebViewActivity) :
    (String?) -> Unit {
    override fun invoke(url: String?) {
        url?.replace("\"", "")?.let { safeUrl ->
            if (URLUtil.isValidUrl(safeUrl)) {
                activity.webView.loadUrl(safeUrl)
            }
        }
    }
}
