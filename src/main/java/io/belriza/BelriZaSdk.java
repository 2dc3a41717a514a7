package io.belriza;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * Public entry point of the SDK. Most calls return a Future, so results arrive asynchronously and
 * the caller decides whether to block on them. Methods returning boolean only report whether an
 * entry was queued, not whether it was delivered or was a duplicate.
 */
public interface BelriZaSdk {

	/**
	 * Get the version of the SDK.
	 * @return The version of the SDK.
	 */
	@NonNull
	Version getSdkVersion();

	/**
	 * Attribute the user. This will launch the attribution process and get the AttributionResponse asynchronously.
	 * @return A future which will emit the AttributionResponse.
	 */
	@NonNull
	Future<AttributionResponse> attributeUser();

	/**
	 * Get the currently cached AttributionResponse. The attribution process is not launched.
	 * @return The current AttributionResponse or null if it was not calculated yet.
	 */
	@Nullable
	AttributionResponse getCachedAttribution();

	/**
	 * Register an AttributionListener.
	 * @param listener The listener to register.
	 * @return The subscription that can be used to unregister the listener.
	 */
	@NonNull
	Subscription registerAttributionListener(@NonNull AttributionListener listener);

	/**
	 * Give BelriZa API the firebase instance identifier if not collected by BelriZa API.
	 * @param appInstanceId Firebase instance identifier received from FirebaseAnalytics.getAppInstanceId().
	 * @return Future emitting success when the app instance id has been successfully submitted.
	 */
	@NonNull
	Future<?> publishFirebaseAppInstanceId(@NonNull String appInstanceId);

	/**
	 * Publish a user event. The event is not synchronous.
	 * @param event A declaration of what to be published.
	 * @return A future that emits success when the event was delivered.
	 */
	@NonNull
	Future<?> publishEvent(@NonNull PublishableUserEvent event);

	/**
	 * Get the version of the app that was at initial install time and remembered by the SDK.
	 * @return The version of the app that was detected at install time, or null if somehow the app is unable to determine its own version.
	 */
	@Nullable
	Version getAppVersionAtInstall();

	/**
	 * Get the current advertiser id information.
	 * @return Future emitting the current advertiser id information.
	 */
	@NonNull
	Future<AdvertiserIdInfo> getAdvertiserIdInfo();

	/**
	 * Integrate with app lovin.
	 */
	void integrateWithAppLovin();

	/**
	 * Integrate with ironSource.
	 * @param hashedAdvertiserId User identifier for ironSource. You can obtain it from getAdvertiserIdInfo().getId().
	 * @return Future emitting true if the instant integration was successful.
	 */
	@NonNull
	Future<?> integrateWithIronSource(@NonNull String hashedAdvertiserId);

	/**
	 * Integrate with ironSource.
	 * @param userIdSource Which User ID to be used for ironSource integration.
	 * @return Future emitting true if the instant integration was successful.
	 */
	@NonNull
	Future<?> integrateWithIronSource(@NonNull IronSourceUserIdSource userIdSource);

	/**
	 * Integrate with ironSource.
	 * @deprecated Deprecated in favor of integrateWithIronSource(IronSourceUserIdSource)
	 * @return Future emitting true if the instant integration was successful.
	 */
	@Deprecated
	@NonNull
	Future<?> integrateWithIronSource();

	/**
	 * Integrate with AdColony.
	 */
	void integrateWithAdColony();

	/**
	 * Integrate with Chartboost.
	 */
	void integrateWithChartboost();

	/**
	 * Integrate with UnityAds.
	 */
	void integrateWithUnityAds();

	/**
	 * Integrate with Firebase.
	 * @return Return future so user can see whether submitting the app instance id was successful.
	 */
	@NonNull
	Future<?> integrateWithFirebase();

	/**
	 * Set custom user id.
	 * @param userId The custom user id.
	 * @return Return future so user can see whether submitting the custom user id was successful.
	 */
	@NonNull
	Future<?> setCustomUserId(@NonNull String userId);

	/**
	 * Register a PreliminaryRetargetingParametersListener.
	 * @param ptrl The listener to register.
	 * @return The subscription that can be used to unregister the listener.
	 */
	@NonNull
	Subscription registerPreliminaryRetargetingParametersListener(@NonNull PreliminaryRetargetingParametersListener ptrl);

	/**
	 * Get the currently cached PreliminaryRetargetingParameters. An asynchronous recalculation is started if there are none cached.
	 * @return The PreliminaryRetargetingParameters if they are currently cached, or null if there were just started to be recalculation.
	 */
	public @Nullable PreliminaryRetargetingParameters getPreliminaryRetargetingParameters();

	/**
	 * Get the final RetargetingParameters, if available.These parameters are received from the BelriZa API.
	 * @return Returns the final RetargetingParameters, if available, null otherwise.
	 */
	public @NonNull Future<RetargetingParameters> getRetargetingParameters();

	/**
	 * Applicable only if A/B testing is running.
	 * @return If the app is not participating in A/B testing, return null. If participating, return test group index (0 is control group).
	 */
	public @NonNull Future<Integer> getTestGroupId();

	/**
	 * Register a RetargetingParametersListener.
	 * @param rtrl The listener to register.
	 * @return The subscription that can be used to unregister the listener.
	 */
	public @NonNull Subscription registerRetargetingParametersListener(@NonNull RetargetingParametersListener rtrl);

	/**
	 * Get the affiliate link. Can return the cached affiliate link when one has been calculated.
	 * @param baseLink The link without any query parameters that the final link will be based on.
	 * @return A future that will either complete with a valid link, or fail and indicate whether the link was unavailable due to a temporary or permanent reason.
	 */
	public @NonNull Future<String> getAffiliateLink(@NonNull String baseLink);

	/**
	 * Cleanup the in-background recurring processes.
	 */
	public void onDestroy();

	/**
	 * Register a DeepLinkListener.
	 * @param listener The listener to register.
	 * @return The subscription that can be used to unregister the listener.
	 */
	@NonNull
	Subscription registerDeepLinkListener(@NonNull DeepLinkListener listener);

	/**
	 * Call this method to forward an ad impression to BelriZa.
	 * @param ad_format Ad format information.
	 * @param ad_network_name Ad network name where impression was gathered, if provided by the ad network.
	 * @param ad_unit_id Ad unit id, if provided by the ad network.
	 * @param ad_unit_name Ad unit name, if provided by the ad network.
	 * @param placement_id Ad placement id, if provided by the ad network.
	 * @param placement_name Ad placement name, if provided by the ad network.
	 * @param creative_id Ad creative id, if provided by the ad network.
	 * @param creative_name Ad creative name, if provided by the ad network.
	 * @param money Ad impression price for the ad impression.
	 * @return True if the entry is in the queue (does not indicate whether this is a duplicate), false otherwise.
	 */
	boolean forwardAdImpression(@NonNull String ad_format, @NonNull String ad_network_name, @Nullable String ad_unit_id, @Nullable String ad_unit_name, @Nullable String placement_id, @Nullable String placement_name, @Nullable String creative_id, @Nullable String creative_name, @NonNull Money money);

	/**
	 * Call this method to forward an ad impression to BelriZa.
	 * @param ad_format Ad format information.
	 * @param ad_network_name Ad network name where impression was gathered, if provided by the ad network.
	 * @param ad_unit_id Ad unit id, if provided by the ad network.
	 * @param ad_unit_name Ad unit name, if provided by the ad network.
	 * @param placement_id Ad placement id, if provided by the ad network.
	 * @param placement_name Ad placement name, if provided by the ad network.
	 * @param creative_id Ad creative id, if provided by the ad network.
	 * @param creative_name Ad creative name, if provided by the ad network.
	 * @param money Ad impression price for the ad impression.
	 * @return True if the entry is in the queue (does not indicate whether this is a duplicate), false otherwise, either the entry was not added to the queue because the queue is full.
	 */
	boolean forwardAdImpression(@NonNull AdFormat ad_format, @NonNull String ad_network_name, @Nullable String ad_unit_id, @Nullable String ad_unit_name, @Nullable String placement_id, @Nullable String placement_name, @Nullable String creative_id, @Nullable String creative_name, @NonNull Money money);

	/**
	 * Call this method to forward an inapp product purchase to BelriZa.
	 * @param product_id Product id.
	 * @param product_name Product name.
	 * @param money Money.
	 * @param transaction_id Transaction id.
	 * @param signature Signature needs to be Base64 encoded.
	 * @return True if the entry is in the queue (does not indicate whether this is a duplicate), false otherwise.
	 */
	boolean forwardInAppProductPurchase(@NonNull String product_id,
										@Nullable String product_name,
										@NonNull Money money,
										@Nullable String transaction_id,
										@NonNull String signature);

	/**
	 * Call this method to forward an inapp subscription to BelriZa.
	 * @param subscription_id Subscription id.
	 * @param subscription_name Subscription name.
	 * @param money Money.
	 * @param transaction_id Transaction id.
	 * @param signature Signature needs to be Base64 encoded.
	 * @return True if the entry is in the queue (does not indicate whether this is a duplicate), false otherwise.
	 */
	boolean forwardInAppSubscriptionPurchase(@NonNull String subscription_id,
											 @Nullable String subscription_name,
											 @NonNull Money money,
											 @Nullable String transaction_id,
											 @NonNull String signature);


	/**
	 * Needs to be called from the Activity.onNewIntent().
	 */
	public void onNewIntent(Intent intent);

	/**
	 * Convert a future value back into a promise value.
	 * @param in The future value to extract the result from.
	 * @param p The promise to set the result or fail on.
	 */
	<V> void toPromise(@NonNull Future<V> in, @NonNull Promise<V> p);

}
