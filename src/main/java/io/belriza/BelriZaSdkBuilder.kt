/*
 * Collects settings for the SDK and turns them into one BelriZaSdkImpl that is shared for as long
 * as something still references it. The constructor splits the API token into an environment and
 * the bare token. The fluent setters check their input, then write into public fields or into the
 * shared reAttributionConfig, and each returns the builder. build() either returns the instance
 * held weakly in SdkReferenceHolder or creates a new one through lambdaBuild, which passes the
 * custom user ID, then the Firebase choice, then the IronSource choice to the new instance.
 */
package io.belriza

import android.app.Activity
import android.app.Application
import android.content.Intent

import java.lang.ref.WeakReference

class BelriZaSdkBuilder(
  @JvmField val application: Application,
  @JvmField val intent: Intent?,
  apiToken: String
) : SdkBuilder {
  /**
   * Takes the application and launch intent from the activity. The Application-only constructor
   * below passes a null intent instead.
   */
  constructor(activity: Activity, apiToken: String) : this(activity.application, activity.intent, apiToken)
  constructor(application: Application, apiToken: String) : this(application, null, apiToken)

  @JvmField val environment: ApiRequest
  @JvmField val apiToken: String

  init {
    // The prefix test is case-sensitive and strips only the prefix. For example, "sandbox-abc"
    // gives SANDBOX with "abc" (substring(8) drops the eight characters of "sandbox-"), and
    // "prod-xyz" gives PRODUCTION with "xyz". Any other prefix makes construction throw.
    val apiTokenParts: Pair<ApiRequest, String> = when {
      apiToken.startsWith("sandbox-") -> {
        ApiRequest.SANDBOX to apiToken.substring(8)
      }
      apiToken.startsWith("prod-") -> {
        ApiRequest.PRODUCTION to apiToken.substring(5)
      }
      else -> {
        throw IllegalArgumentException(
          "Failed to parse API token - it should start with 'prod-' or 'sandbox-', instead got '$apiToken'"
        )
      }
    }
    // Both vals are assigned here, before the property initializers below run, so this block
    // cannot read any configured field.
    environment = apiTokenParts.first
    this.apiToken = apiTokenParts.second
  }

  // configured fields
  @JvmField var runCallbacksOnMainThread = false
  @JvmField var trackingId: String? = null
  /**
   * setTrackingId also puts this default back whenever the tracking ID passed to it is null or
   * empty.
   */
  @JvmField var trackingProvider: String = "advertiserId"
  @JvmField var logger: Logger = ConsoleLogger()
  @JvmField var urlShortener: UrlShortener = DefaultUrlShortener()
  @JvmField var enableBroadcastReceiver = true
  @JvmField var enableFirebaseIntegration = true
  @JvmField var enableIronSourceIntegration = false
  @JvmField var customIronSourceUserId: String? = null
  @JvmField var ironsourceUserIdSource: IronSourceUserIdSource = IronSourceUserIdSource.BelriZa
  @JvmField var firebaseAppInstanceId: String? = null
  /**
   * This is a val, so callers change it in place through the inactivity, re-attribution and
   * re-fetch setters. They do not replace it.
   */
  @JvmField val reAttributionConfig: ReAttributionConfig = ReAttributionConfig()
  @JvmField var attributionRetryDelaySeconds: Long = 0L
  @JvmField var customUserId: String? = null
  @JvmField var installReferrerProvider: ReferrerTaskFactory = ReferrerTaskFactory { context -> InstallReferrerTask(context) }

  /**
   * This is not an override and can only turn the flag on. Turning it off again means writing the
   * field directly.
   */
  fun runCallbacksOnMainThread(): SdkBuilder {
    runCallbacksOnMainThread = true
    return this
  }

  override fun build(): BelriZaSdk {
    // reuse the SDK instance as long as it is still referenced
    return synchronized(SdkReferenceHolder::class.java) {
      SdkReferenceHolder.sdkReference?.get() as BelriZaSdkImpl? ?: provideSdk().also {
        SdkReferenceHolder.sdkReference = WeakReference(it)
      }
    }
  }

  override fun setInactivityTimeFrame(hours: Long): SdkBuilder {
    reAttributionConfig.reAttributionHours = hours
    return this
  }

  override fun setReAttributionTimeFrame(days: Long): SdkBuilder {
    reAttributionConfig.reAttributionDays = days
    return this
  }

  @Throws(InvalidFieldException::class)
  override fun setTrackingId(trackingId: String?, trackingProvider: String): SdkBuilder {
    // A null ID skips the check. Otherwise the ID must be shorter than 4096 characters and use
    // only codes below 128. For example, 4095 ASCII characters pass and 4096 throw.
    if (trackingId != null && (trackingId.length >= 4096 || !isAsciiString(trackingId))) {
      throw InvalidFieldException(
        "trackingId",
        trackingId,
        4096,
        "ASCII"
      )
    }
    // The provider is checked even when the ID is null, so an invalid provider throws before
    // anything is stored.
    if (trackingProvider.length >= 4096 || !isAsciiString(trackingProvider)) {
      throw InvalidFieldException(
        "trackingProvider",
        trackingProvider,
        4096,
        "ASCII"
      )
    }
    this.trackingId = trackingId
    // For example, setTrackingId("", "custom") stores "" as the ID and "advertiserId" as the
    // provider, because an empty ID ignores the provider that was passed in.
    this.trackingProvider = if (isNullOrEmpty(trackingId)) {
      "advertiserId"
    } else {
      trackingProvider
    }
    return this
  }

  override fun setAttributionRetryDelaySeconds(attributionRetryDelaySeconds: Long): SdkBuilder {
    this.attributionRetryDelaySeconds = attributionRetryDelaySeconds
    return this
  }

  @Throws(InvalidFieldException::class)
  override fun setCustomUserId(customUserId: String): SdkBuilder {
    // Valid means non-empty, shorter than 4096 characters and ASCII only. The 1 and 4096 passed to
    // the exception are those bounds.
    if (!isValidCustomUserId(customUserId)) {
      throw InvalidFieldException(
        "customUserId",
        customUserId,
        1,
        4096,
        "ASCII"
      )
    }
    this.customUserId = customUserId
    return this
  }

  override fun setEnableBroadcastReceiver(enableBroadcastReceiver: Boolean): SdkBuilder {
    this.enableBroadcastReceiver = enableBroadcastReceiver
    return this
  }

  override fun setEnableFirebaseIntegration(enableFirebaseIntegration: Boolean): SdkBuilder {
    this.enableFirebaseIntegration = enableFirebaseIntegration
    return this
  }

  override fun setEnableIronSourceIntegration(
    enableIronSourceIntegration: Boolean
  ): SdkBuilder {
    this.enableIronSourceIntegration = enableIronSourceIntegration
    return this
  }

  override fun setEnableIronSourceIntegration(
    enableIronSourceIntegration: Boolean,
    userIdSource: IronSourceUserIdSource
  ): SdkBuilder {
    this.enableIronSourceIntegration = enableIronSourceIntegration
    // The custom ID is cleared because lambdaBuild prefers a custom ID over the source. Without
    // this line, an ID set earlier would hide the chosen source.
    this.customIronSourceUserId = null
    this.ironsourceUserIdSource = userIdSource
    return this
  }

  override fun setEnableIronSourceIntegration(
    enableIronSourceIntegration: Boolean,
    userId: String?
  ): SdkBuilder {
    // This overload leaves ironsourceUserIdSource untouched. Passing null here makes lambdaBuild
    // fall back to that source.
    this.enableIronSourceIntegration = enableIronSourceIntegration
    this.customIronSourceUserId = userId
    return this
  }

  @Throws(InvalidFieldException::class)
  override fun setFirebaseAppInstanceId(firebaseAppInstanceId: String): SdkBuilder {
    // Accepts 8 to 255 characters, ASCII only.
    if (!isValidFirebaseAppInstanceId(firebaseAppInstanceId)) {
      throw InvalidFieldException(
        "firebaseAppInstanceId",
        firebaseAppInstanceId,
        8,
        256,
        "ASCII"
      )
    }
    this.firebaseAppInstanceId = firebaseAppInstanceId
    return this
  }

  override fun setLogger(logger: Logger): SdkBuilder {
    this.logger = logger
    return this
  }

  override fun setUrlShortener(urlShortener: UrlShortener): SdkBuilder {
    this.urlShortener = urlShortener
    return this
  }

  override fun setReFetchReAttributionDelaySeconds(reFetchReAttributionDelaySeconds: Long): SdkBuilder {
    reAttributionConfig.reFetchReAttributionDelaySeconds = reFetchReAttributionDelaySeconds
    return this
  }

  private fun provideSdk(): BelriZaSdkImpl {
    return lambdaBuild(this)
  }

  companion object {
    @JvmStatic
    private fun lambdaBuild(
      config: BelriZaSdkBuilder
    ): BelriZaSdkImpl {
      // The custom user ID is applied before any Firebase or IronSource integration.
      val belriZaSdk = BelriZaSdkImpl(config)
      config.customUserId?.let { customUserId ->
        belriZaSdk.setCustomUserId(customUserId)
      }
      val firebaseAppInstanceId = config.firebaseAppInstanceId
      // An explicit Firebase app instance ID wins over the enable flag, so once an ID is set,
      // integrateWithFirebase is skipped even if the flag is true.
      when {
        firebaseAppInstanceId != null -> {
          belriZaSdk.publishFirebaseAppInstanceId(firebaseAppInstanceId)
        }
        config.enableFirebaseIntegration -> {
          belriZaSdk.integrateWithFirebase()
        }
      }
      // IronSource runs only when enabled. It uses the custom ID if one is set, otherwise the
      // configured source.
      if (config.enableIronSourceIntegration) {
        val userId = config.customIronSourceUserId
        if (userId != null) {
          belriZaSdk.integrateWithIronSource(userId)
        } else {
          belriZaSdk.integrateWithIronSource(config.ironsourceUserIdSource)
        }
      }
      return belriZaSdk
    }
  }
}
