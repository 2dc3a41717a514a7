/*
 * Runs a hidden WebView that loads the orchestrator page and connects it to the host app's
 * callbacks. Construction calls initialize(), which checks for an activity and its window, creates
 * the WebView, applies settings, registers a JavaScript interface named Android and the web
 * clients, then builds a query URL on an IO coroutine and loads it on the main thread. The page
 * reports back through TRJSInterface, and its init signal runs sdkInitCallback, which marks the
 * shared SdkStateHolder initialized and tells the app the SDK is ready. Native code calls page
 * functions through evaluateJavascript, and init failures set initialization_failed so that
 * resetCallbacks can retry.
 */
package com.minolin.tapsdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.minolin.tapsdk.SdkEventDetail
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRJSInterface
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRInitPayload
import com.minolin.tapsdk.state.EventType
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.state.SdkState
import com.minolin.tapsdk.state.SdkStateHolder
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.TapErrorCodes

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Callbacks are held in vars so resetCallbacks and cleanup can replace them, and sdkStateHolder is
 * the state that decides whether a retry is needed.
 */
internal class TROrchestrator(
  private val apiToken: String,
  private var userIdentifier: String?,
  private var applicationContext: Context? = null,
  private var presentationCallback: (String) -> Unit,
  private var rewardCallback: TRRewardCallback? = null,
  private var sdkReadyCallback: TRSdkReadyCallback,
  internal var contentCallback: TRContentCallback? = null,
  internal var errorCallback: TRErrorCallback? = null,
  private var tapDataCallback: TRQQDataCallback? = null,
  private val isManualInit: Boolean = false,
  private val sdkStateHolder: SdkStateHolder,
) {
  private val TAG = "TROrchestrator"
  internal lateinit var orcaWebView: WebView
  internal lateinit var trjsInterface: TRJSInterface
  var webViewMessage : Message? = null
  var webViewCallback : ((TRWebViewState) -> Unit)? = null
  /**
   * Reads webViewCallback each time it fires, so assigning webViewCallback later takes effect
   * without registering anything again with the bridge.
   */
  private val internalWebViewCallback: (TRWebViewState) -> Unit = { state ->
      this.webViewCallback?.invoke(state)
  }
  /**
   * The bridge holds this wrapper rather than contentCallback itself, so replacing or clearing
   * contentCallback changes what the page's content events reach.
   */
  private val internalContentCallback = object : TRContentCallback {
    override fun onMinoLinContentShown(placementTag: String) {
      contentCallback?.onMinoLinContentShown(placementTag)
    }

    override fun onMinoLinContentDismissed(placementTag: String) {
      contentCallback?.onMinoLinContentDismissed(placementTag)
    }

  }

  /**
   * The bridge runs this when the page reports init. The page's user identifier replaces the local
   * one. The state is set to initialized before the ready callback, so app code reacting to ready
   * already sees initialized.
   */
  private val sdkInitCallback = { initPayload: TRInitPayload ->
    if (this@TROrchestrator.userIdentifier != initPayload.userIdentifier) {
      this@TROrchestrator.userIdentifier = initPayload.userIdentifier
    }
    sdkStateHolder.setState(SdkState.initialized)
    sendSdkSecret()
    sdkReadyCallback.onMinoLinSdkReady()
  }

  fun resetCallbacks(
    presentationCallback:   (String)->Unit,
    rewardCallback: TRRewardCallback? = null,
    sdkReadyCallback: TRSdkReadyCallback,
    contentCallback: TRContentCallback? = null,
    errorCallback: TRErrorCallback? = null,
    tapDataCallback: TRQQDataCallback? = null
  ) {
    this.presentationCallback = presentationCallback
    this.rewardCallback = rewardCallback
    this.sdkReadyCallback = sdkReadyCallback
    this.contentCallback = contentCallback
    this.errorCallback = errorCallback
    this.tapDataCallback = tapDataCallback
    // trjsInterface exists only after configureWebView has run. Before that, the new values are
    // still used, because configureWebView builds the interface from these fields.
    if (this::trjsInterface.isInitialized) {
      trjsInterface.resetCallbacks(
        rewardCallback,
        presentationCallback,
        this.internalContentCallback,
        this.internalWebViewCallback,
        this.sdkInitCallback,
        errorCallback,
        tapDataCallback
      )
    }
    // Retries only after a failed init. If the WebView exists, only the URL is reloaded, and
    // nothing happens when applicationContext is null. Otherwise the full initialize runs again.
    if (sdkStateHolder.state == SdkState.initialization_failed) {
      if (this::orcaWebView.isInitialized) {
          applicationContext?.let { context: Context -> loadSDKUrl(context) }
      } else {
        initialize()
      }
    }
  }

  internal fun captureSdkEvent(errorDetail: SdkEventDetail, eventType: EventType, logLevel: LogLevel, initialized: Boolean = false) {
    // Any failure while reporting the event is ignored.
    try {
      val map = mutableMapOf("message" to errorDetail.message, "class_name" to errorDetail.className)
      // The JSON is placed inside a single-quoted JavaScript string, so single quotes are escaped:
      // a message it's becomes it\'s. Enum ordinals are sent as numbers, so reordering EventType
      // or LogLevel changes what the page receives.
      val data = JSONObject(map).toString().replace("'", "\\'")
      evaluateJavascript("captureSdkEvent(${eventType.ordinal}, ${logLevel.ordinal}, '$data', $initialized)")
    } catch (e: Exception) {
    }
  }

  internal fun evaluateJavascript(message: String, callback: ((String) -> Unit)?= null) {
      LogUtils.internal(TAG, "evaluateJavascript: $message")
      // Script runs on the main thread, where the WebView must be used. It is dropped without
      // notice when there is no activity, no WebView, or orcaCanRespond is false, and then the
      // callback never runs.
      if (MinoLin.mainActivity(false) != null) {
          CoroutineScope(Dispatchers.Main).launch {
              if (this@TROrchestrator::orcaWebView.isInitialized && MinoLin.orcaCanRespond) {
                  orcaWebView.evaluateJavascript(message) { result ->
                      if (!result.isBlank() && !listOf("null", "true", "false").contains(result)) {
                          LogUtils.internal(TAG, "Evaluate JS Result: $result")
                      }
                      callback?.invoke(result)
                  }
              }
          }
      }
  }

  /**
   * Runs after the property initializers above it, so internalContentCallback,
   * internalWebViewCallback and sdkInitCallback already exist when configureWebView passes them to
   * the bridge.
   */
  init {
    initialize()
  }

  private fun configureWebChromeClient() {
    orcaWebView.webChromeClient = object : WebChromeClient() {
      // JS errors are logged and reported at most once per 5000 ms window. For errors at 0, 3000
      // and 6000 ms, the first and the third are reported. Returning true marks each console
      // message as handled.
      var lastErrorTime: Long = 0
      val errorCoolDown = 5000

      override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage?.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
          val currentTime = System.currentTimeMillis()
          if (currentTime - lastErrorTime > errorCoolDown) {
            lastErrorTime = currentTime
            LogUtils.e("WebChromeClient", "JS Error: ${consoleMessage.message()}")
            errorCallback?.onMinoLinDidError(
              TRError(
                errorCode = TapErrorCodes.UNABLE_TO_DECODE.code,
                message = "JS Error: ${consoleMessage.message()}"
              )
            )
          }
        }
        return true
      }

      override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
      ): Boolean {
        // Stores the message for other code to complete. Returning true tells the WebView that a
        // new window is being supplied.
        webViewMessage = resultMsg
        return true
      }
    }
  }

  private fun configureWebViewClient() {
    orcaWebView.webViewClient = object : WebViewClient() {
      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        LogUtils.i("TROrchestratorWebView", "Load url: $url")
      }

      // Fires for failed loads of any resource, not only the page itself. Each one is reported as
      // NETWORK_ERROR, with "Unknown error" when no description exists.
      override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
      ) {
        super.onReceivedError(view, request, error)
        val errorDescription = error?.description ?: "Unknown error"
        LogUtils.e(
          "TROrchestratorWebView",
          "onReceivedError: $errorDescription url: ${request?.url} sdk->[${sdkStateHolder.state}]"
        )
        errorCallback?.onMinoLinDidError(
          TRError(
            errorCode = TapErrorCodes.NETWORK_ERROR.code,
            message = errorDescription.toString()
          )
        )
      }

      // HTTP error statuses are only logged and do not reach errorCallback.
      override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
      ) {
        super.onReceivedHttpError(view, request, errorResponse)
        LogUtils.e("TROrchestratorWebView", "onReceivedHttpError: $errorResponse")
      }
    }
  }

  /**
   * Returns null when the user limits ad tracking or the lookup throws. The lookup blocks, so it
   * runs from buildURL on the IO coroutine.
   */
  private fun getAdvertisingId(context: Context): String? {
    try {
      val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
      if (adInfo.isLimitAdTrackingEnabled)
        return null

      return adInfo.id
    } catch (e: Exception) {
      LogUtils.e("TROrchestrator", "Failed to get advertising ID", e)
      return null
    }
  }

  /**
   * Uses system display metrics converted to dp. For example, 1080x2400 px at density 3.0 gives
   * "360.0x800.0".
   */
  private fun getDisplayDimensions(): String {
    val density = Resources.getSystem().displayMetrics.density
    val heightDp = Resources.getSystem().displayMetrics.heightPixels / density
    val widthDp = Resources.getSystem().displayMetrics.widthPixels / density
    return "${widthDp}x$heightDp"
  }

  /**
   * The initialization_failed state set here is what lets a later resetCallbacks call retry.
   */
  private fun handleInitError(errorMessage: String) {
    sdkStateHolder.setState(SdkState.initialization_failed)
    errorCallback?.onMinoLinDidError(
      TRError(
        errorCode = TapErrorCodes.NOT_INITIALIZED.code,
        message = errorMessage
      )
    )
  }

  private fun initialize() {
    try {
      // Each early return leaves no WebView, so a retry goes through initialize again.
      val activity = MinoLin.mainActivity()
      if (activity == null) {
        handleInitError("MinoLin SDK not initialized - No activity found.")
        return
      }

      if (activity.window == null) {
        handleInitError("MinoLin SDK not initialized - Activity window is null")
        return
      }

      // Initialize WebView with null check
      applicationContext?.let { context ->
        orcaWebView = WebView(context)
        configureWebView(orcaWebView)
        // Load URL in background
        loadSDKUrl(context)
      }
    } catch (e: Exception) {
      // Any exception, including one from creating the WebView, is reported as NOT_INITIALIZED.
      // When applicationContext is null, nothing is created and no error is reported.
      handleInitError("MinoLin SDK not initialized - Exception occurred: ${e.message}")
    }
  }

  private fun loadSDKUrl(context: Context) {
    val packageManager = context.packageManager
    // Reads the MinoLinBridgeVersion manifest entry, which is used as dev_version only for Unity
    // builds. A missing entry falls back to the same literal as sdk_version.
    val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    val metaData = applicationInfo.metaData
      val bridgeVersion = metaData?.getString("MinoLinBridgeVersion")

      val builtWithUnity = MinoLin.wasBuiltWithUnity()
      val devVersion = if (builtWithUnity) bridgeVersion else "3.2.4"
      val devPlatform = if (builtWithUnity) "unity" else "android"

      // The URL is built off the main thread because buildURL fetches the advertising ID. The load
      // then returns to Main.
      CoroutineScope(Dispatchers.IO).launch {
        val urlString = buildURL(
          sdkPlatform = "android",
          sdkVersion = "3.2.4",
          devPlatform = devPlatform,
          devVersion = devVersion ?: "3.2.4",
          )
        withContext(Dispatchers.Main) {
          if (this@TROrchestrator::orcaWebView.isInitialized) {
            orcaWebView.loadUrl(urlString)
          }
        }
      }
    }

  /**
   * Only userIdentifier is encoded, and the other values go into the query as they are. A null
   * advertising ID appears as the text null, and manual_init is 1 only for manual init.
   */
  internal fun buildURL(
    sdkPlatform: String,
    sdkVersion: String,
    devPlatform: String,
    devVersion : String
  ): String {
    val displayDimensions = getDisplayDimensions()
    val deviceIdentifier = applicationContext?.let { getAdvertisingId(it) }
    val locale = Locale.getDefault().language
    val manualInit = if (isManualInit) 1 else 0
    // The userIdentifier is URL encoded, so characters such as & or = in it do not change how the
    // query is split.
    return "${MinoLin.orchestratorUrl}?api_token=$apiToken&sdk_platform=$sdkPlatform&sdk_version=$sdkVersion" +
            "&dev_platform=$devPlatform&dev_version=$devVersion" +
            "&user_identifier=${Uri.encode(userIdentifier)}&display_dimensions=$displayDimensions&device_identifier=$deviceIdentifier&locale=$locale&manual_init=$manualInit"  }

  /**
   * Clears only these four callbacks and leaves the WebView and bridge in place. Because content
   * events go through internalContentCallback, they stop here too.
   */
  fun cleanup() {
    LogUtils.internal(TAG, "Clearing callbacks")
    rewardCallback = null
    contentCallback = null
    errorCallback = null
    tapDataCallback = null
  }

  // Configures settings, the JS bridge and the clients of the WebView
  @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
  internal fun configureWebView(orcaWebView: WebView) {
    orcaWebView.settings.javaScriptEnabled = true
    // Forces a fresh load of the orchestrator page each time instead of using cached content.
    orcaWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    // Together with the next two settings, this lets page scripts open windows, which then go
    // through onCreateWindow.
    orcaWebView.settings.setSupportMultipleWindows(true)
    orcaWebView.settings.domStorageEnabled = true
    orcaWebView.settings.javaScriptCanOpenWindowsAutomatically = true
    trjsInterface = TRJSInterface(
      rewardCallback,
      presentationCallback,
      internalContentCallback,
      internalWebViewCallback,
      sdkInitCallback,
      errorCallback,
      tapDataCallback
    )

    // Page scripts reach the bridge as window.Android. It is registered here, before loadSDKUrl
    // runs, so the loaded page can see it.
    orcaWebView.addJavascriptInterface(trjsInterface, "Android")

    configureWebViewClient()
    configureWebChromeClient()
  }

  /**
   * Called from sdkInitCallback once the page reports init, and subject to the same dropping rules
   * as evaluateJavascript.
   */
  internal fun sendSdkSecret() {
    evaluateJavascript("storeSecret('YOUR_SDK_SECRET')")
  }
}
