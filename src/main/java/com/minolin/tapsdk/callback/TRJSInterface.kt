/*
 * Receives the orchestrator page's JavaScript calls and moves each one to the main thread through
 * one Handler, so SDK state such as MinoLin.orcaCanRespond and PlacementStorage is touched only
 * there. JSON payloads go through decoded, which parses on the main thread and reports a parse
 * failure to errorCallback instead of the consumer. resetCallbacks swaps every target at once;
 * posted blocks read the fields when they run, so even calls already queued reach the new
 * listeners.
 */
package com.minolin.tapsdk.callback

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.SecurityHash
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRInitPayload
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PlacementStorage
import com.minolin.tapsdk.utils.TapErrorCodes
import kotlinx.serialization.json.Json

/**
 * The bridge "Android" of the orchestrator page. WebView calls it on its own thread; each call is
 * handed to the main thread, where the SDK's state and views live. Data that can't be decoded is
 * reported as UNABLE_TO_DECODE.
 */
internal class TRJSInterface(
    private var rewardCallback: TRRewardCallback?,
    private var presentationCallback: (String) -> Unit,
    private var contentCallback: TRContentCallback,
    private var webViewCallback: (TRWebViewState) -> Unit,
    private var sdkInitCallback: (TRInitPayload) -> Unit,
    private var errorCallback: TRErrorCallback?,
    private var tapDataCallback: TRQQDataCallback?
) {
    /**
     * ignoreUnknownKeys lets the page add fields without breaking the decoding of these models.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * WebView calls JavascriptInterface methods on a background thread, so every bridge method
     * posts to this main-looper Handler.
     */
    private val main = Handler(Looper.getMainLooper())

    fun resetCallbacks(
        rewardCallback: TRRewardCallback?,
        presentationCallback: (String) -> Unit,
        contentCallback: TRContentCallback,
        webViewCallback: (TRWebViewState) -> Unit,
        sdkInitCallback: (TRInitPayload) -> Unit,
        errorCallback: TRErrorCallback?,
        tapDataCallback: TRQQDataCallback?
    ) {
        this.rewardCallback = rewardCallback
        this.presentationCallback = presentationCallback
        this.contentCallback = contentCallback
        this.webViewCallback = webViewCallback
        this.sdkInitCallback = sdkInitCallback
        this.errorCallback = errorCallback
        this.tapDataCallback = tapDataCallback
    }

    /** The page is loaded and takes calls; with manual init it waits for the user attributes. */
    @JavascriptInterface
    fun orcaReady() {
        // The flag is set before runManualInitialization, so that run already sees the page as
        // able to respond.
        main.post {
            MinoLin.orcaCanRespond = true
            MinoLin.runManualInitialization()
        }
    }

    @JavascriptInterface
    fun sdkInitialized(payloadJson: String) = decoded(payloadJson, { json.decodeFromString<TRInitPayload>(it) }) {
        // Both orcaReady and this call set orcaCanRespond, so either one alone leaves the flag
        // true.
        MinoLin.orcaCanRespond = true
        sdkInitCallback(it)
    }

    /**
     * A failure of PlacementStorage.decode counts as a decode error only when it throws
     * IllegalArgumentException.
     */
    @JavascriptInterface
    fun placementLoaded(placementJson: String) = decoded(placementJson, PlacementStorage::decode) {
        PlacementStorage.add(it)
    }

    /**
     * Entries without placementTag are dropped, and for a repeated tag associateBy keeps the last
     * entry; tags a, null, a give one map entry for a, holding the third element.
     */
    @JavascriptInterface
    fun securityHashesLoaded(hashesJson: String) = decoded(hashesJson, { json.decodeFromString<List<SecurityHash>>(it) }) { hashes ->
        MinoLin.securityHashes = hashes.filter { it.placementTag != null }.associateBy { it.placementTag!! }
    }

    /** The configuration of the content to show, for the placement asked for with showContentForPlacement. */
    @JavascriptInterface
    fun presentContent(configurationJson: String) {
        main.post { presentationCallback(configurationJson) }
    }

    @JavascriptInterface
    fun contentShown(placementTag: String) {
        main.post { contentCallback.onMinoLinContentShown(placementTag) }
    }

    @JavascriptInterface
    fun contentDismissed(placementTag: String) {
        main.post { contentCallback.onMinoLinContentDismissed(placementTag) }
    }

    /** [state] is the name of a TRWebViewState: ShowCloseButton, ShowAbandonButton, UpdateWebViewDimensions or CloseWebView. */
    @JavascriptInterface
    fun webViewStateChanged(state: String) {
        // An unknown state name returns before posting anything, so it is ignored.
        val webViewState = when (state) {
            "ShowCloseButton" -> TRWebViewState.ShowCloseButton
            "ShowAbandonButton" -> TRWebViewState.ShowAbandonButton
            "UpdateWebViewDimensions" -> TRWebViewState.UpdateWebViewDimensions
            "CloseWebView" -> TRWebViewState.CloseWebView
            else -> return
        }
        main.post { webViewCallback(webViewState) }
    }

    @JavascriptInterface
    fun didError(errorJson: String) = decoded(errorJson, { json.decodeFromString<TRError>(it) }) {
        errorCallback?.onMinoLinDidError(it)
    }

    private fun <T> decoded(text: String, decode: (String) -> T, use: (T) -> Unit) {
        main.post {
            val value = try {
                decode(text)
            } catch (e: IllegalArgumentException) {
                errorCallback?.onMinoLinDidError(
                    TRError(TapErrorCodes.UNABLE_TO_DECODE.code, TapErrorCodes.UNABLE_TO_DECODE.errorMessage())
                )
                // Returning from the posted block skips use, so consumers never get a partial
                // value.
                return@post
            }
            use(value)
        }
    }
}
