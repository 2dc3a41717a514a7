package com.minolin.tapsdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.lifecycle.ProcessLifecycleOwner
import com.talletec.featurepoints.R
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.OfferEventConfiguration
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.state.EventType
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.state.SdkState
import com.minolin.tapsdk.state.SdkStateHolder
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PlacementStorage
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.TapErrorCodes
import com.minolin.tapsdk.webview.TROrchestrator
import com.minolin.tapsdk.webview.TRWebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Main SDK class for MinoLin SDK.
 * This class provides the public interface for initializing the SDK and showing content for placements.
 *
 */
object MinoLin {
    /** The orchestrator page's address: a setting that a run or test points at its own server. */
    var orchestratorUrl: String = "https://sdk-orchestrator.example/"
    private var configurationString: String = ""
    private var currentOfferConfiguration: TRConfiguration? = null
    private var dialogPreviousHeight: Int = -1
    private lateinit var presentingApplication: Application
    private var portraitConfiguration: TRConfiguration? = null
    private var landscapeConfiguration: TRConfiguration? = null
    internal var securityHashes: Map<String, SecurityHash> = LinkedHashMap()
    internal var initOptions: TapInitOptions? = null

    internal lateinit var userIdentifier: String
    internal lateinit var currentPlacement: TRPlacement
    internal var orcaCanRespond: Boolean = false

    internal var orchestrator: TROrchestrator? = null
    internal var lifecycleObserver: TRAppLifecycleObserver? = null

    private val sdkStateHolder = SdkStateHolder()

    /**
     * Initialize the MinoLin SDK.
     *
     * @param apiToken Application API token.
     * @param userIdentifier Identifier of the user of the application.
     * @param activity Current activity.
     * @param rewardCallback Callbacks of rewards and rewards w/ identifiers.
     * @param errorCallback Callback of errors.
     * @param sdkReadyCallback Callbacks of sdk status.
     * @param qqDataCallback Callback of QQ data
     * @param options Optional initialization options, such as user attributes.
     */
    fun initialize(
        apiToken: String,
        userIdentifier: String,
        activity: Activity,
        rewardCallback: TRRewardCallback? = null,
        errorCallback: TRErrorCallback,
        sdkReadyCallback: TRSdkReadyCallback,
        qqDataCallback: TRQQDataCallback? = null,
        options: TapInitOptions? = null
    ) {
        // All setup must run on the main thread because it registers lifecycle observers and
        // builds views. Calls from other threads are posted to Dispatchers.Main.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initializeOnMainThread(
                apiToken,
                userIdentifier,
                activity,
                rewardCallback,
                errorCallback,
                sdkReadyCallback,
                qqDataCallback,
                options = options
            )
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                initializeOnMainThread(apiToken, userIdentifier, activity, rewardCallback, errorCallback, sdkReadyCallback, qqDataCallback, options)
            }
        }
    }

    private fun initializeOnMainThread(
        apiToken: String,
        userIdentifier: String,
        activity: Activity,
        rewardCallback: TRRewardCallback? = null,
        errorCallback: TRErrorCallback,
        sdkReadyCallback: TRSdkReadyCallback,
        qqDataCallback: TRQQDataCallback? = null,
        options: TapInitOptions? = null
    ) {
        // A second call while initializing or initialized skips registering another lifecycle
        // observer. It still rebinds the activity and the callbacks, so the latest callbacks win.
        if (sdkStateHolder.state != SdkState.initialized && sdkStateHolder.state != SdkState.initializing) {
            LogUtils.d("MinoLinSDK", "Initializing MinoLin SDK")
            val observer = TRAppLifecycleObserver(null)
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
            observer.registerActivity(activity)
            activity.application.registerActivityLifecycleCallbacks(observer)
            activity.application.registerComponentCallbacks(observer)
            lifecycleObserver = observer
            sdkStateHolder.state = SdkState.initializing
            initOptions = options
            this.userIdentifier = userIdentifier
            configure(apiToken, userIdentifier, activity.applicationContext, rewardCallback, errorCallback, sdkReadyCallback, qqDataCallback)
            return
        }

        LogUtils.d("MinoLinSDK", "MinoLin SDK already initialized or initializing")
        lifecycleObserver?.registerActivity(activity)
        configure(apiToken, userIdentifier, activity.applicationContext, rewardCallback, errorCallback, sdkReadyCallback, qqDataCallback)
    }

    private fun configure(
        apiToken: String,
        userIdentifier: String,
        context: Context,
        rewardCallback: TRRewardCallback? = null,
        errorCallback: TRErrorCallback,
        sdkReadyCallback: TRSdkReadyCallback,
        qqDataCallback: TRQQDataCallback? = null
    ) {
        // The orchestrator is created once; later calls only swap its callbacks, so the first
        // apiToken, userIdentifier and context stay in effect.
        val orchestratorInstance = orchestrator
        if (orchestratorInstance == null) {
            orchestrator = TROrchestrator(
                apiToken = apiToken,
                userIdentifier = userIdentifier,
                applicationContext = context,
                presentationCallback = { configurationString ->
                    presentationCallback(configurationString, context, errorCallback)
                },
                rewardCallback = rewardCallback,
                sdkReadyCallback = sdkReadyCallback,
                errorCallback = errorCallback,
                tapDataCallback = qqDataCallback,
                isManualInit = initOptions?.userAttributes != null,
                sdkStateHolder = sdkStateHolder
            )
        } else {
           orchestratorInstance.resetCallbacks(
                { configurationString ->
                    presentationCallback(configurationString, context, errorCallback)
                },
                rewardCallback = rewardCallback,
                sdkReadyCallback = sdkReadyCallback,
                errorCallback = errorCallback,
                tapDataCallback = qqDataCallback
            )
        }
    }

    internal fun mainActivity(sendError: Boolean = true): Activity? {
        val activity = lifecycleObserver?.activity
        if (activity != null) {
            return activity
        }

        if (sendError) {
            val errorDetail = SdkEventDetail("[mainActivity]  No activity found.", "MinoLin")
            orchestrator?.captureSdkEvent(
                errorDetail,
                EventType.ERROR,
                LogLevel.ERROR,
                initialized = true)
        } else {
            LogUtils.e("MinoLinSDK", "No activity found for lifecycle observer")
        }
        return null
    }

    private fun onDialogConfigError(dialog: Dialog, errorCallback: TRErrorCallback) {
        this.orchestrator?.evaluateJavascript("closeDialog()")
        errorCallback.onMinoLinDidError(
            TRError(
                TapErrorCodes.MISSING_ATTRIBUTE.code,
                TapErrorCodes.MISSING_ATTRIBUTE.errorMessage()
            )
        )
        dialog.cancel()
    }

    private fun presentContentWithConfiguration(context: Context, errorCallback: TRErrorCallback) {
        val activity = mainActivity()
        if (activity == null) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // A configuration with a webview section opens a full activity; without one, the
            // content is shown in a dialog sized for the current orientation.
            if (currentOfferConfiguration?.webview != null) {
                launchTRWebViewActivity()
            } else {
                // Any orientation other than portrait, including undefined, uses the landscape
                // configuration.
                val configuration = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitConfiguration
                } else {
                    landscapeConfiguration
                }
                createDialog(errorCallback, configuration)
            }
        }
    }

    /**
     * Parses the configuration, stores the portrait and landscape configurations
     * used for quick questions dialogs and presents the content.
     *
     * @param configurationString The configuration string.
     * @param context The context.
     * @param errorCallback The error callback.
     */
    private fun presentationCallback(configurationString: String, context: Context, errorCallback: TRErrorCallback) {
        // Both orientations are cleared first, so a configuration that carries a webview, or lacks
        // one orientation, never leaves stale dialog settings from an earlier offer.
        portraitConfiguration = null
        landscapeConfiguration = null
        MinoLin.configurationString = configurationString

        val json = Json { ignoreUnknownKeys = true } // Json instance used to parse the configuration

        val trConfig: TRConfiguration? = json.decodeFromString(TRConfiguration.serializer(), MinoLin.configurationString)
        currentOfferConfiguration = trConfig
        // When there is no webview section, the same string is decoded again as
        // OfferEventConfiguration to get the per-orientation dialog settings.
        if (trConfig?.webview == null) {
            val quickQuestionsConfiguration: OfferEventConfiguration = json.decodeFromString(
                OfferEventConfiguration.serializer(),
                MinoLin.configurationString
            )

            if (quickQuestionsConfiguration.portrait != null) {
                portraitConfiguration = quickQuestionsConfiguration.portrait
            }
            if (quickQuestionsConfiguration.landscape != null) {
                landscapeConfiguration = quickQuestionsConfiguration.landscape
            }
        }
        presentContentWithConfiguration(context, errorCallback)
    }


    private fun launchTRWebViewActivity() {
        // presentingApplication is lateinit and is set only in showContentForPlacement, so this
        // path requires that call to have happened first.
        val tRWebViewActivity = Intent(presentingApplication, TRWebViewActivity::class.java)
        tRWebViewActivity.putExtra("configuration", configurationString)
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK.
        tRWebViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        presentingApplication.startActivity(tRWebViewActivity)
    }

    private lateinit var backButtonState: TRWebViewState

    internal fun setOrchestratorWebViewCallback(webViewCallback: ((TRWebViewState) -> Unit)?) {
        orchestrator?.webViewCallback = webViewCallback
    }

    private fun configureWebViewCallback(dialog: Dialog) {
        // The state is reset to ShowCloseButton for every new dialog, so back closes directly
        // until the web content reports a different state.
        backButtonState = TRWebViewState.ShowCloseButton
        setOrchestratorWebViewCallback { state ->
            backButtonState = state
        }
    }

    private fun configureWebView(view: WebView, configuration: TRConfiguration?): ViewGroup.LayoutParams? {
        //Sets scrolling up and down on the WebView
        view.isVerticalScrollBarEnabled = true
        view.isHorizontalScrollBarEnabled = true
        val scrollable = configuration?.webview?.scrolling
        // Vertical scrolling stays on only when the configuration sets scrolling to exactly 1.
        if(configuration == null || scrollable != 1) {
            view.isVerticalScrollBarEnabled = false
        }
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        return view.layoutParams
    }

    private fun createDialog(errorCallback: TRErrorCallback, configuration: TRConfiguration?) {
        val activity = mainActivity()
        if (activity == null) {
            return
        }
        // The dialog is registered with the lifecycle observer before anything else so it can be
        // cleared in later cleanup steps.
        val dialog = Dialog(activity)
        lifecycleObserver?.dialog = dialog
        val webView = initWebView(dialog)
        configureWebViewCallback(dialog)
        setDialogOnBackPressed(dialog, configuration)
        val layout = setupLayout(activity, webView)
        dialog.addContentView(layout, configureWebView(webView, configuration))

        // Apply the configured dimensions
        setDialogDimensions(dialog, configuration, errorCallback, false)

        // Close the dialog when the user taps outside of it, if touch passthrough is allowed
        dialog.setCanceledOnTouchOutside(configuration?.view?.allowsTouchPassthrough == 1)

        // Clean up when the dialog is cancelled
        dialog.setOnCancelListener {
            // The cancel path clears the stored configurations and detaches the web view callback,
            // so a later refresh reports a missing configuration instead of resizing a dead
            // dialog.
            lifecycleObserver?.clearDialog()
            dialog.dismiss()
            orchestrator?.evaluateJavascript("closeDialog()")
            portraitConfiguration = null
            landscapeConfiguration = null
            webView.destroy()
            setOrchestratorWebViewCallback(null)
        }

        // Without a configuration, the dialog is cancelled straight away and MISSING_ATTRIBUTE is
        // reported, which runs the cancel listener above.
        if (configuration == null) {
            onDialogConfigError(dialog, errorCallback)
        } else {
            // Apply window animations
            dialog.window?.apply {
                setWindowAnimations(R.style.DialogAnimation)
                setDimAmount(0f)
            }
        }
    }

    private fun setDialogOnBackPressed(dialog: Dialog, configuration: TRConfiguration?) {
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // When the content allows closing, back closes the dialog through the page script.
                // Otherwise the user must confirm abandoning the survey.
                if (backButtonState == TRWebViewState.ShowCloseButton) {
                    lifecycleObserver?.clearDialog()
                    orchestrator?.evaluateJavascript("closeDialog()")
                } else {
                    showAbandonDialog(configuration)
                }
                // Only the key-up of back is consumed, so the key-down does not also trigger the
                // default dialog cancel.
                true // Consume the event
            } else {
                false // Do not consume the event
            }
        }
    }

    private fun getRoundedCornerDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The eight floats are x/y radius pairs for the four corners, all 20 pixels.
            cornerRadii = FloatArray(8) { 20f }
            setColor(Color.TRANSPARENT)
        }
    }

    private fun setupLayout(context: Context, view: WebView): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(view)
        }
    }

    private fun withDensityForCoordinates(coordinate: Float?): Int? {
        // This uses the system display density, not the activity's. The Float-to-Int conversion
        // truncates, so 10.5 at density 1.5 gives 15 and 10.3 gives 15, not 15.45.
        val density = Resources.getSystem().displayMetrics.density
        return coordinate?.times(density)?.toInt()
    }

    internal fun setDialogDimensions(dialog: Dialog, configuration: TRConfiguration?, errorCallback: TRErrorCallback, useDialogHeight: Boolean) {
        if (configuration == null) {
            // On the first layout from createDialog, a null configuration returns quietly because
            // createDialog reports the error itself. Only a refresh (useDialogHeight true) reports
            // it here.
            if (useDialogHeight) {
                onDialogConfigError(dialog, errorCallback)
            }

            return
        }
        val frame = configuration.webview?.frame
        val window = dialog.window
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(window?.attributes)
            windowAnimations = R.style.QuickQuestionsAnimation

            // The dialog is anchored to the bottom only when a previous height is stored and the
            // caller asks for it; otherwise it hangs from the top-left and x/y act as offsets from
            // that corner.
            val shouldSetToCustomHeight = dialogPreviousHeight != -1 && useDialogHeight

            gravity = if(shouldSetToCustomHeight) Gravity.BOTTOM or Gravity.START
                        else Gravity.TOP or Gravity.START

            // Convert width and height; report a missing attribute if either is null
            frame?.width?.let {
                // The `!!` cannot fail here, because the argument is non-null inside let. For
                // example, a width of 320 at density 3.0 gives 960 pixels.
                width = withDensityForCoordinates(it)!!
            } ?: run {
                errorCallback.onMinoLinDidError(
                    TRError(
                        TapErrorCodes.MISSING_ATTRIBUTE.code,
                        TapErrorCodes.MISSING_ATTRIBUTE.errorMessage()
                    )
                )
                // This returns from setDialogDimensions, not only from the apply block, so the
                // window keeps its old attributes and the dialog is not shown.
                return
            }

            // The height comes from the frame only on the first layout or when useDialogHeight is
            // false; otherwise the stored dialogPreviousHeight is reused. For example, a frame
            // height of 300 at density 2.0 gives 600 pixels.
            frame?.height?.let {
                height = if (dialogPreviousHeight == -1 || !useDialogHeight) withDensityForCoordinates(it)!!
                else dialogPreviousHeight
            } ?: run {
                errorCallback.onMinoLinDidError(
                    TRError(
                        TapErrorCodes.MISSING_ATTRIBUTE.code,
                        TapErrorCodes.MISSING_ATTRIBUTE.errorMessage()
                    )
                )
                return
            }

            // Convert x and y, defaulting to 0 (top-left) if null
            x = withDensityForCoordinates(frame?.x) ?: 0
            y = withDensityForCoordinates(frame?.y) ?: 0
        }

        // Apply the layout params and background to the window
        window?.apply {
            attributes = layoutParams
            setBackgroundDrawable(getRoundedCornerDrawable())
        }

        // The dialog is shown only while the activity is not finishing, because showing a dialog on
        // a finishing activity's window can throw.
        mainActivity()?.let {
            if (!it.isFinishing) {
                dialog.show()
            }
        }
    }

    /**
     * The opener's pending Message carries a WebViewTransport. Attaching this view and sending the
     * message binds it as the child window; if the message is null, the binding is skipped. A sent
     * message is recycled, so it is cleared and never bound twice.
     */
    private fun initWebView(dialog: Dialog? = null): WebView {
        // 1. Prepare child WebView during app init
        val childWebViewMessage = childWebViewMessage() // Returns a Message or null

        // 2. Initialize WebView for content and use the created Child WebView
        val webView = WebView(presentingApplication).apply {
            settings.javaScriptEnabled = true
            (childWebViewMessage?.obj as? WebView.WebViewTransport)?.webView = this
            childWebViewMessage?.sendToTarget()
            orchestrator?.webViewMessage = null
            webViewClient = object : WebViewClient() {}
        }

        return webView
    }

    internal fun childWebViewMessage(): Message? {
        return orchestrator?.webViewMessage
    }

    private fun showAbandonDialog(configuration: TRConfiguration?) {
        AlertDialog.Builder(mainActivity() ?: return).apply {
            // Set the title and message of the dialog
            setTitle(configuration?.navigationBar?.abandonNavItem?.title)
            setMessage(configuration?.navigationBar?.abandonNavItem?.abandonModal?.message)
            // Set the positive button with the action
            setPositiveButton(configuration?.navigationBar?.abandonNavItem?.abandonModal?.actionTitle) { _, _ ->
                orchestrator?.evaluateJavascript("abandonSurvey()")
            }
            // Set a negative button that dismisses the dialog
            setNegativeButton(configuration?.navigationBar?.abandonNavItem?.abandonModal?.dismissTitle) { dialogInterface: android.content.DialogInterface, _: Int ->
                dialogInterface.dismiss()
            }
            // Create and show the dialog
            create().show()
        }
    }

    /** Show content for a given placement.
     *
     * @param tag The tag of the placement to show content for.
     * @param application The application context.
     * @param contentCallback Callbacks to be triggered related to content events.
     * @param metadata The metadata to be passed to the placement.
     * @param errorCallback Callback of errors.
     */
    fun showContentForPlacement(tag: String, application: Application, contentCallback: TRContentCallback? = null, metadata: HashMap<String, Any>? = null, errorCallback: TRErrorCallback) {
        if (canShowContentForPlacement(tag, errorCallback)) {
            // Set content callback
            orchestrator?.contentCallback = contentCallback
            // Keep the application used to present content
            presentingApplication = application
            // Set current placement
            currentPlacement = PlacementStorage.getPlacementByTag(tag)
            // Backslashes and single quotes are escaped because the JSON is inlined into a
            // single-quoted JavaScript string. With no metadata, an empty string is passed.
            val jsonData = metadata?.let { JSONObject(it).toString().replace("\\", "\\\\").replace("'", "\\'") } ?: ""
            // Backslashes are escaped before quotes, so the backslash added for a quote is not
            // doubled again.
            val escapedTag = tag.replace("\\", "\\\\").replace("'", "\\'")
            // Call the JavaScript function with arguments
            orchestrator?.evaluateJavascript("showContentForPlacement('$escapedTag', '$jsonData')")
        }
    }

    /**
     * Returns if the SDK is ready to show content for a given placement.
     * This method will check if the SDK is initialized, has internet connection, and if the placement is valid.
     * If any of these checks fail, an error will be sent to the error callback.
     * @param tag The tag of the placement to show content for.
     * @param errorCallback Callback of errors.
     * @return Boolean indicating if the SDK is ready to show content for the given placement.
     */
    fun canShowContentForPlacement(tag: String, errorCallback: TRErrorCallback): Boolean {
        if (sdkStateHolder.state != SdkState.initialized) {
            errorCallback.onMinoLinDidError(
                TRError(
                    TapErrorCodes.NOT_INITIALIZED.code,
                    "${TapErrorCodes.NOT_INITIALIZED.errorMessage()} -> [${sdkStateHolder.state}]"
                )
            )
            LogUtils.e("MinoLinSDK", "canShowContentForPlacement: SDK Not Initialized -> [${sdkStateHolder.state}]")
            return false
        }

        // Check if we have internet connection
        val networkContext = orchestrator?.orcaWebView?.context?.applicationContext
        // The connectivity check is skipped, and treated as online, when the orchestrator web view
        // has no context yet.
        if (networkContext != null && !isOnline(networkContext)) {
            errorCallback.onMinoLinDidError(
                TRError(
                    errorCode = TapErrorCodes.NETWORK_ERROR.code,
                    message = TapErrorCodes.NETWORK_ERROR.errorMessage()
                )
            )
            LogUtils.e("MinoLinSDK", "canShowContentForPlacement: No internet connection")
            return false
        }

        // Make sure placements exist
        val currPlacement = PlacementStorage.getPlacementByTag(tag)
        // An error carried by the placement stops the call and is forwarded as is.
        currPlacement.error?.let {
            errorCallback.onMinoLinDidError(it)
            LogUtils.e("MinoLinSDK", "canShowContentForPlacement: ${currPlacement.error}")
            return false
        }

        return true
    }

    private fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // A network that has no capabilities or lacks the INTERNET capability counts as offline.
        // Validation is not checked.
        return networkCapabilities != null &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** Resizes the dialog with new dimensions.
     *
     * @param dialog The dialog to resize.
     * @param errorCallback The error callback.
     */
    internal fun refreshDialogDimensions(dialog: Dialog, errorCallback: TRErrorCallback){
        val quickQuestionsConfig = when (presentingApplication.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> portraitConfiguration
            else -> landscapeConfiguration
        }

        setDialogDimensions(dialog, quickQuestionsConfig, errorCallback, true)
    }

    internal fun runManualInitialization() {
        // Send the user attributes from the init options to the webview
        initOptions?.userAttributes?.let {
            val jsonData = it.let { attrs -> JSONObject(attrs) }
            // Backslashes and single quotes are escaped; the JSON goes inside a single-quoted
            // JavaScript literal.
            val jsonString = jsonData.toString().replace("\\", "\\\\").replace("'", "\\'") // Prevent issues with '
            LogUtils.d("MinoLinSDK", "Sending user attributes: $jsonData")
            orchestrator?.evaluateJavascript(
                "sendUserAttributes('$jsonString', ${initOptions?.clearPreviousAttributes ?: false})"
            )
        }
    }

    /**
     * Returns true if the SDK was built with Unity.
     * @return Boolean indicating if the SDK was built with Unity.
     */
    internal fun wasBuiltWithUnity(): Boolean = try {
        // The SDK is treated as built with Unity only when the Unity player class can be loaded at
        // runtime.
        Class.forName("com.unity3d.player.UnityPlayer")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /**
     * Set user identifier for the connected user of the application.
     * @param userIdentifier Identifier of the user of the application.
     */
    fun setUserIdentifier(userIdentifier: String) {
        //Set current userIdentifier
        if (!orcaCanRespond) {
            LogUtils.e(
                "MinoLinSDK",
                "Cannot set UserIdentifier until MinoLin SDK is initialized."
            )
            return
        }

        this.userIdentifier = userIdentifier
        val escapedIdentifier = userIdentifier.replace("\\", "\\\\").replace("'", "\\'")
        orchestrator?.evaluateJavascript("updateCurrentUser('$escapedIdentifier')")
    }

    /**
     * Send user attributes to MinoLin.
     * @param userAttributes User attributes to send to MinoLin.
     * @param clearPreviousAttributes Whether to clear previous user attributes.
     * @param errorCallback Callback for errors.
     */
    fun sendUserAttributes(
        userAttributes: HashMap<String, Any>,
        clearPreviousAttributes: Boolean? = false,
        errorCallback: TRErrorCallback
    ) {
        if (!orcaCanRespond) {
            errorCallback.onMinoLinDidError(
                TRError(
                    TapErrorCodes.NOT_INITIALIZED.code,
                    TapErrorCodes.NOT_INITIALIZED.errorMessage()
                )
            )
            return
        }

        val jsonData = userAttributes.let { attrs -> JSONObject(attrs) }
        // userIdentifier is lateinit; this line throws if initialize has never set it. It is
        // reached only after orcaCanRespond is true.
        if (userIdentifier.isEmpty()) {
            LogUtils.e(
                "MinoLinSDK",
                TapErrorCodes.MISSING_USER_IDENTIFIER.errorMessage()
            )
            errorCallback.onMinoLinDidError(
                TRError(
                    errorCode = TapErrorCodes.MISSING_USER_IDENTIFIER.code,
                    message = TapErrorCodes.MISSING_USER_IDENTIFIER.errorMessage()
                )
            )
            return
        }
        val jsonString = jsonData.toString().replace("\\", "\\\\").replace("'", "\\'") // Prevent issues with '
        LogUtils.d("MinoLinSDK", "Sending user attributes: $jsonString")
        // A null clearPreviousAttributes is inlined as the literal null.
        orchestrator?.evaluateJavascript("sendUserAttributes('$jsonString', $clearPreviousAttributes)")
    }
}
