/*
 * Shows a JavaScript-enabled WebView that loads the URL given in the "bundle-key-params" extra,
 * keeping link navigation inside the view.
 */
package ai.calnovex.sdk

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** CalnoVex's survey screen: the page at the "bundle-key-params" URL. */
class WebActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = WebView(this)
        page.settings.javaScriptEnabled = true
        page.webViewClient = WebViewClient()
        setContentView(page)
        // With no such extra, onCreate returns here and the screen stays an empty page.
        page.loadUrl(intent.getStringExtra("bundle-key-params") ?: return)
    }
}
