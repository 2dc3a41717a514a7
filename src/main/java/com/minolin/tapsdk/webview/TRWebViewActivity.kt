/*
 * Hosts a survey-wall WebView as a child window of an orchestrator WebView and relays its
 * navigation events back to that orchestrator. onCreate decodes a JSON configuration from the
 * launching intent, builds a toolbar from it, creates the WebView and hands it to the pending
 * window message from MinoLin, then registers a callback through which the orchestrator toggles
 * back-button behaviour or closes the activity. Navigations to "/router/offers" URLs are reloaded
 * with security token query parameters. Every page finish or load error is reported to the
 * orchestrator through a handleSurveyWallRedirect JavaScript call. onDestroy unregisters the
 * callback and clears the orchestrator's pending message.
 */
package com.minolin.tapsdk.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.talletec.featurepoints.R
import com.minolin.tapsdk.SdkEventDetail
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRSurveyInterface
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.state.EventType
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.state.TRWebViewState

import kotlinx.serialization.json.Json

class TRWebViewActivity : Activity() {

    /**
     * Lenient decoding with ignored unknown keys and case-insensitive enums lets the configuration
     * payload carry fields this class does not model.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        decodeEnumsCaseInsensitive = true
    }
    /**
     * Assigned only when the intent carries a "configuration" string; setupToolbar,
     * configureWebView and showAbandonDialog all read it, so launching without that extra leaves
     * it uninitialized.
     */
    private lateinit var config: TRConfiguration
    /**
     * Chooses what back and the toolbar arrow do: ShowCloseButton asks the orchestrator to close
     * the wall, and any other value shows the abandon dialog.
     */
    private lateinit var backButtonState: TRWebViewState
    internal lateinit var webView: WebView

    /**
     * Returns null when there is no placement tag, no hash for that tag, or when the URL already
     * holds the same token and timestamp, since setUrlQueryParameters then returns the string
     * unchanged and takeIf drops it.
     */
    private fun getUrlWithSecurityToken(url: String): String? {
        val tag = MinoLin.currentPlacement.tag ?: return null
        val hash = MinoLin.securityHashes?.get(tag) ?: return null
        return url.setUrlQueryParameters(
            hashMapOf(
                "sec_token" to hash.token!!,
                "sec_timestamp" to hash.timestamp!!
            )
        ).takeIf { it != url }
    }

    private fun setupToolbar(toolbar: Toolbar) {
        // With no navigationBar in the config the toolbar stays bare, with no title, back arrow or
        // Reload button.
        config.navigationBar?.let { navigationBar ->
            toolbar.title = navigationBar.title
            toolbar.background =
                ColorDrawable(Color.parseColor(navigationBar.backgroundColor))

            val drawable = ContextCompat.getDrawable(
                this,
                R.drawable.baseline_arrow_back_black_18
            )
            toolbar.navigationIcon = drawable
            toolbar.setNavigationOnClickListener {
                val orchestrator = MinoLin.orchestrator

                if (backButtonState == TRWebViewState.ShowCloseButton) {
                    orchestrator?.evaluateJavascript("closeSurveyWall()")
                } else {
                    showAbandonDialog()
                }
            }

            val button = TextView(toolbar.context)
            button.text = "Reload"
            button.gravity = Gravity.END
            button.setOnClickListener {
                pageReloadCallback()
            }

            val layoutParams =
                Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END)
            // Converts 16 dp to pixels; at density 2.0 this is a 32 px end margin.
            layoutParams.marginEnd = dpToPx(16, button.context)

            button.layoutParams = layoutParams

            toolbar.addView(button)
        }
    }

    private fun configureWebView() {
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = true

        // Overrides the true set just above, so the vertical scrollbar shows only when scrolling
        // equals 1.
        webView.isVerticalScrollBarEnabled =
            config.webview?.scrolling == 1

        // Frame values are scaled by the system density, so a width of 320 at density 3.0 becomes
        // 960 px; a missing frame or dimension falls back to MATCH_PARENT and a zero margin.
        val layoutParams = RelativeLayout.LayoutParams(
            config.webview?.frame?.width?.withDensity() ?: ViewGroup.LayoutParams.MATCH_PARENT,
            config.webview?.frame?.height?.withDensity() ?: ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.leftMargin = config.webview?.frame?.x?.withDensity() ?: 0
        layoutParams.topMargin = config.webview?.frame?.y?.withDensity() ?: 0

        webView.layoutParams = layoutParams

        // Only the layer's corner radius is applied, used as a raw pixel value on a plain
        // GradientDrawable background.
        config.webview?.layer?.let { layer ->
            val shapeDrawable = GradientDrawable()
            layer.cornerRadius?.let {
                shapeDrawable.cornerRadius = it.toFloat()
            }
            webView.background = shapeDrawable
        }
    }

    private fun configureWebViewCallback() {
        // Resets to ShowCloseButton before registering, so back closes the wall until the
        // orchestrator says otherwise.
        backButtonState = TRWebViewState.ShowCloseButton
        MinoLin.setOrchestratorWebViewCallback { message ->
            when (message) {
                is TRWebViewState.UpdateWebViewDimensions -> {

                }
                TRWebViewState.ShowCloseButton, TRWebViewState.ShowAbandonButton -> {
                    backButtonState = message
                }
                is TRWebViewState.CloseWebView -> {
                    // Finishing triggers onDestroy, which unregisters this callback.
                    finish()
                }
                else -> {

                }
            }
        }
    }

    /**
     * Returns true only when the URL contains "/router/offers" and a tokenized URL differing from
     * it was loaded; otherwise null. A null url becomes the string "null" and never matches.
     * Exceptions are logged as non-fatal SDK errors and also yield null.
     */
    private fun didLoadUrlWithToken(url: String?, webView: WebView = this.webView): Boolean? {
        try {
            if (url.toString().contains("/router/offers")) {
                val newUrl = getUrlWithSecurityToken(url.toString()) ?: return null
                webView.loadUrl(newUrl)
                return true
            }
        } catch (e: java.lang.Exception) {
            val detail = SdkEventDetail(
                "[didLoadUrlWithToken] ${e.message}",
                "TRWebViewActivity"
            )
            MinoLin.orchestrator?.captureSdkEvent(
                detail,
                EventType.ERROR,
                LogLevel.ERROR,
                false
            )
        }

        return null
    }

    /**
     * For example, 16 dp at density 2.625 gives 42.0, truncated to 42 px.
     */
    private fun dpToPx(dp: Int, context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Opens offer links outside this WebView through an ACTION_VIEW intent; a failure to start it,
     * such as no handling app, is logged instead of thrown.
     */
    private fun handleOfferNavigation(url: String, context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            val detail = SdkEventDetail(
                "[handleOfferNavigation] ${e.message}",
                "TRWebViewActivity"
            )
            MinoLin.orchestrator?.captureSdkEvent(
                detail,
                EventType.ERROR,
                LogLevel.ERROR,
                false
            )
        }
    }

    private fun initWebView() {
        val webView = WebView(this)

        // JavaScript is enabled before the "Android" interface is added, so page scripts can call
        // TRSurveyInterface to open offers.
        webView.settings.javaScriptEnabled = true

        webView.addJavascriptInterface(TRSurveyInterface(callback = { url ->
            handleOfferNavigation(url, webView.context)
        }), "Android")

        val message = MinoLin.childWebViewMessage()
        val obj = message?.obj
        // The transport must receive this WebView before sendToTarget, because the message's
        // handler reads it from there.
        val transport = obj as WebView.WebViewTransport?
        transport?.webView = webView
        if (message?.target != null) {
            message.sendToTarget()
        } else {
            val detail = SdkEventDetail(
                "WebViewTransport - Target Was Null",
                "TRWebViewActivity"
            )
            MinoLin.orchestrator?.captureSdkEvent(detail, EventType.ERROR, LogLevel.ERROR, true)
        }

        webView.webViewClient = object : WebViewClient() {
            // Makes a value safe to embed inside a single-quoted JavaScript string literal
            private fun escapeJs(value: Any?): String =
                value.toString()
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")

            private fun sendNavigationMessage(view: WebView?, error: WebResourceError?) {
                val code = error?.errorCode
                val description = error?.description

                val fn = "handleSurveyWallRedirect('${escapeJs(view?.url)}', '${escapeJs(description)}', '$code')"
                MinoLin.orchestrator?.evaluateJavascript(fn)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                sendNavigationMessage(view, null)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                sendNavigationMessage(view, error)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // A tokenized offers reload consumes the navigation. A view with no current URL
                // yet loads the request itself and consumes it. Otherwise false lets the WebView
                // load normally.
                val result = request.url.toString().let {
                    this@TRWebViewActivity.didLoadUrlWithToken(it, view)
                }
                return if (result != null) {
                    true
                } else {
                    if (view.url == null) {
                        view.loadUrl(request.url.toString())
                        true
                    } else {
                        false
                    }
                }
            }
        }

        // Published to the field only after the client is attached; configureWebView and onCreate
        // read the field afterwards.
        this.webView = webView
    }

    /**
     * On an offers page the token is re-applied through a fresh load; otherwise, or when the URL
     * already holds the current token, a plain reload is done.
     */
    private fun pageReloadCallback() {
        val result = didLoadUrlWithToken(webView.url)
        if (result != null) return
        webView.reload()
    }

    /**
     * For each pair: a missing key is appended through Uri.Builder, which encodes it; a present
     * key with a different value is replaced as text, case-sensitively, at every occurrence of the
     * old value in the whole URL; an equal value is left alone.
     */
    private fun String.setUrlQueryParameters(params: HashMap<String, String>): String {
        var urlStrWithParams = this
        params.forEach {
            val key = it.key
            val value = it.value
            val current = UrlQuerySanitizer(urlStrWithParams).getValue(key)
            if (current == null) {
                val uri = Uri.parse(urlStrWithParams)
                urlStrWithParams = uri.buildUpon()
                    .appendQueryParameter(key, value)
                    .build().toString()
            } else if (current != value) {
                urlStrWithParams =
                    urlStrWithParams.replace(
                        current,
                        value,
                        false
                    )
            }
        }

        return urlStrWithParams
    }

    private fun setupConfig() {
        // With no extras or no "configuration" string, config stays unassigned.
        intent.extras?.let {
            it.getString("configuration")?.let { configString ->
                config = json.decodeFromString(configString)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = Toolbar(this)

        // Config must be read first; initWebView must run before configureWebView, which sets
        // layout params on the created WebView.
        setupConfig()
        setupToolbar(toolbar)
        initWebView()
        configureWebViewCallback()
        configureWebView()

        // Create a vertical LinearLayout
        val containerLayout = LinearLayout(this)
        containerLayout.orientation = LinearLayout.VERTICAL
        containerLayout.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        containerLayout.addView(toolbar)
        containerLayout.addView(webView)
        setContentView(containerLayout)
    }

    /**
     * Uses the system density rather than this activity's resources.
     */
    private fun Float.withDensity(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its parent before destroy, then the callback and the
        // orchestrator's webViewMessage are cleared so no later message reaches this activity.
        val parent = webView.parent as ViewGroup
        parent.removeView(webView)
        webView.destroy()
        MinoLin.setOrchestratorWebViewCallback(null)
        MinoLin.orchestrator?.webViewMessage = null
    }

    /**
     * super is not called, so back never closes the activity directly; closing comes through the
     * orchestrator's CloseWebView message.
     */
    override fun onBackPressed() {
        val orchestrator = MinoLin.orchestrator
        if (backButtonState == TRWebViewState.ShowCloseButton) {
            orchestrator?.evaluateJavascript("closeSurveyWall()")
        } else {
            showAbandonDialog()
        }
    }

    /**
     * Title, message and button labels come from the abandon item in the config; confirming runs
     * abandonSurvey() in the orchestrator with an AbandonUrlLoader bound to this activity.
     */
    private fun showAbandonDialog() {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(config.navigationBar?.abandonNavItem?.title)
        builder.setMessage(config.navigationBar?.abandonNavItem?.abandonModal?.message)
        builder.setPositiveButton(config.navigationBar?.abandonNavItem?.abandonModal?.actionTitle) { _, _ ->
            MinoLin.orchestrator?.evaluateJavascript("abandonSurvey()", AbandonUrlLoader(this))
        }
        builder.setNegativeButton(config.navigationBar?.abandonNavItem?.abandonModal?.dismissTitle) { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }
}
