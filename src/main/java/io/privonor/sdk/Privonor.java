package io.privonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.androidnetworking.error.ANError;

import io.privonor.core.net.HttpStatusException;

import io.privonor.protection.PrivonorProtectionLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public entry point of the SDK.
 */
@SuppressWarnings("unused")
public class Privonor {

    /**
     * Formerly used for the coins parameter of the payout method.
     */
    @Deprecated
    public static final int ALL_COINS = -1;

    @Deprecated
    public static final int EVENT_CAMPAIGN_VIEW = 11;


    /**
     * Event type for {@link #sendUserEvent} when a video has started playing.
     */
    public static final int EVENT_VIDEO_PLAY = 7;


    /**
     * Event type for {@link #sendUserEvent} when a video has been paused.
     */
    public static final int EVENT_VIDEO_PAUSE = 8;


    /**
     * Event type for {@link #sendUserEvent} when a video has ended.
     */
    public static final int EVENT_VIDEO_ENDED = 9;

    /**
     * Event type for {@link #sendUserEvent} when the campaigns screen is shown.
     */
    public static final int EVENT_CAMPAIGNS_SHOWN = 10;


    /**
     * Event type for {@link #sendUserEvent} when the app is opened.
     */
    public static final int EVENT_APP_OPEN = 12;

    /**
     * Event type for {@link #sendUserEvent} for the first impression.
     */
    public static final int EVENT_FIRST_IMPRESSION = 13;

    /**
     * Event type for {@link #sendUserEvent} when a teaser is shown.
     */
    public static final int EVENT_TEASER_SHOWN = 14;

    /**
     * Event type for {@link #sendUserEvent} when the user has declined the usage permission.
     */
    public static final int EVENT_USAGE_PERMISSION_DENIED = 5;

    /**
     * Event type for {@link #sendUserEvent} when the user has accepted the usage permission.
     */
    public static final int EVENT_USAGE_PERMISSION_ACCEPTED = 4;

    /**
     * Event type for {@link #sendUserEvent} when the Terms and Conditions are shown.
     */
    public static final int EVENT_AGB_SHOWN = 1;

    /**
     * Event type for {@link #sendUserEvent} when the user has accepted the Terms and Conditions.
     */
    public static final int EVENT_AGB_ACCEPTED = 2;

    /**
     * Event type for {@link #sendUserEvent} when the user has declined the Terms and Conditions.
     */
    public static final int EVENT_AGB_DECLINED = 3;

    @Deprecated
    public static final int EVENT_INSTALL_CLICKED = 6;

    /**
     * Result codes for the usage permission request. Compare them in onActivityResult together
     * with the request code passed to requestUsagePermission.
     */
    public static final int USAGE_PERMISSION_RETURN_ERROR = 5347;

    public static final int USAGE_PERMISSION_RETURN_SUCCESS = 5346;

    /**
     * A static listener reference. It stays registered until it is replaced or removed, and it is
     * held for the lifetime of the process.
     */
    static PrivonorOfferwallListener offerwallListener;
    private static boolean suppressCampaignCutoff;

    /**
     * Constructor.
     */
    private Privonor() {
    }

    /**
     * Runs a SafetyNet attestation through the protection library.
     *
     * @param activity the activity
     * @param nonce the nonce passed to the attestation
     * @param safetyNetCallback notified about the result, may be {@code null}
     */
    public static void SafetyNetAttestation(final Activity activity, String nonce, final SafetyNetCallback
            safetyNetCallback) {
        // As with the face verification methods, exceptions thrown while starting the attestation
        // are passed to the callback's error method.
        try {

            // There is no initialization check here, and the nonce is passed on unchanged.
            PrivonorProtectionLibrary.safetyNetAttestation(activity, nonce, new PrivonorProtectionLibrary.SafetyNetAttestationCallback() {

                @Override
                public void onError(Exception e) {

                    if (safetyNetCallback != null) {
                        safetyNetCallback.onError(e);
                    }
                }

                @Override
                public void onPlayServicesNotAvailable() {

                    if (safetyNetCallback != null) {
                        safetyNetCallback.onPlayServicesNotAvailable();
                    }
                }

                @Override
                public void onScheduled() {

                    if (safetyNetCallback != null) {
                        safetyNetCallback.onScheduled();
                    }
                }

                @Override
                public void onSuccess() {

                    if (safetyNetCallback != null) {
                        safetyNetCallback.onSuccess();
                    }
                }
            });
        } catch (Exception e) {
            if (safetyNetCallback != null) {
                safetyNetCallback.onError(e);
            }
        }
    }

    public static void setSuppressCampaignCutoff(final Context context,
                                                 final boolean suppressCampaignCutoff) {
        // The context is not used; only the static flag changes. The flag lives for the process
        // and is read when an offerwall intent is built.
        Privonor.suppressCampaignCutoff = suppressCampaignCutoff;
    }

    static boolean shouldSuppressCampaignCutoff() {
        return suppressCampaignCutoff;
    }

    /**
     * Returns whether the offerwall can currently be shown.
     * @param context the context
     * @return {@code true} iff the offerwall can be shown
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean canShowOfferwall(final Context context) {
        boolean result = false;

        // Without initialization or a network connection, the stored flags are never read and the
        // result stays false.
        if (Sdk.isInitialized() && Utils.hasNetworkConnection(context)) {
            final SharedPreferencesProvider.Preferences prefs =
                    SharedPreferencesProvider.load(context,
                            new SharedPreferencesProvider.Key("m", "int"),
                            new SharedPreferencesProvider.Key("i", "boolean"),
                            new SharedPreferencesProvider.Key("ao", "boolean"),
                            new SharedPreferencesProvider.Key("ba", "boolean"),
                            new SharedPreferencesProvider.Key("config_Offerwall", "boolean"));
            // The feature flag is checked before anything else, so a disabled configuration
            // returns false without touching the file system.
            if (!prefs.get("config_Offerwall", false)) {
                return false;
            }

            final UserStatus userStatus = UserStatus.fromValue(prefs.get("m", 0));
            final boolean hasAcceptedTos = prefs.get("i", false);
            final boolean allowOffline = prefs.get("ao", false);
            final boolean bundledAssetsAvailable = prefs.get("ba", false);

            // The offerwall counts as showable only when three things hold. First, the status read
            // from "m" is NONE. Second, at least one of these is true: the TOS flag under "i" is
            // unset, usage permission is missing, offline mode under "ao" is on, or content files
            // exist. Third, there is an index.html in the offerwall directory or bundled assets
            // under "ba". This mirrors the exception checks in getOfferwallIntent, but here every
            // failure simply yields false.
            if (userStatus == UserStatus.NONE
                    && (!hasAcceptedTos || !Utils.hasAcceptedUsagePermission(context) || allowOffline
                        || !Utils.offerwall.getContentFiles(context).isEmpty())
                    && (new File(Utils.offerwall.getOfferwallDirectory(context) + "/index.html").exists()
                        || bundledAssetsAvailable)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns whether the offerwall features are enabled for this API key.
     *
     * @param context the context
     * @return the stored offerwall configuration flag
     */
    @Deprecated
    public static boolean canUseOfferwallFeatures(final Context context) {
        // Reads only the stored flag. Initialization and network state are not checked.
        return SharedPreferencesProvider.get(context, "config_Offerwall", false);
    }

    /**
     * Pays out coins. The coin value is ignored.
     *
     * @param context the context
     * @param coins ignored
     * @param listener the payout listener to notify about the success of this method invocation
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     * @deprecated Use {@link #doPayout(Context, PrivonorPayoutListener)} instead.
     */
    @Deprecated
    public static void doPayout(final Context context, final int coins,
                                final PrivonorPayoutListener listener)
            throws PrivonorNotInitializedException {
        // The coins argument is dropped before delegating.
        doPayout(context, listener);
    }

    /**
     * Starts the face verification through the protection library.
     * <p>
     * Exceptions thrown while starting it are passed to the callback's error method.
     *
     * @param activity The activity
     * @param faceVerificationCallback the callback
     * @throws PrivonorNotInitializedException if the protection is not initialized
     */
    public static void faceVerification(final Activity activity,
                                        final FaceVerificationCallback faceVerificationCallback) throws
            PrivonorNotInitializedException {

        // This is checked before any call into the protection library, so an uninitialized
        // protection throws instead of reaching onNotInitialized.
        if (!Protection.isInitialized()) {
            throw new PrivonorNotInitializedException("protection not initialized");
        }

        try {
            // Each library callback is forwarded one-to-one. A null callback turns every result
            // into a no-op.
            PrivonorProtectionLibrary.faceVerification(activity, new PrivonorProtectionLibrary.FaceVerificationCallback() {
                @Override
                public void onAlreadyVerified() {

                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onAlreadyVerified();
                    }
                }

                @Override
                public void onCancel() {

                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onCancel();
                    }
                }

                @Override
                public void onError(final Exception e) {

                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onError(e);
                    }
                }

                @Override
                public void onLivenessCheckFailed() {

                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onLivenessCheckFailed();
                    }
                }

                @Override
                public void onMaxAttemptsReached() {

                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onMaxAttemptsReached();
                    }
                }

                @Override
                public void onNotInitialized() {
                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onNotInitialized();
                    }
                }

                @Override
                public void onPendingReview() {
                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onPendingReview();
                    }
                }

                @Override
                public void onSuccess() {
                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onSuccess();
                    }
                }

                @Override
                public void onTosIsNotAccepted() {
                    if (faceVerificationCallback != null) {
                        faceVerificationCallback.onTosIsNotAccepted();
                    }
                }

            });
        } catch (Exception e) {
            if (faceVerificationCallback != null) {
                faceVerificationCallback.onError(e);
            }
        }

    }

    /**
     * Queries the face verification status.
     *
     * @param context the context
     * @param faceVerificationStatusCallback the callback
     * @throws PrivonorNotInitializedException if the protection is not initialized
     */
    public static void faceVerificationStatus(final Context context,
                                              final FaceVerificationStatusCallback faceVerificationStatusCallback) throws PrivonorNotInitializedException {
        // Same contract as faceVerification: throws only when the protection is uninitialized, and
        // reports everything else through the callback.
        if (!Protection.isInitialized()) {
            throw new PrivonorNotInitializedException("protection not initialized");
        }
        try {
            PrivonorProtectionLibrary.faceVerificationStatus(context, new PrivonorProtectionLibrary.FaceVerificationStatusCallback() {
                @Override
                public void onError(final Exception e) {

                    if (faceVerificationStatusCallback != null) {
                        faceVerificationStatusCallback.onError(e);
                    }
                }

                @Override
                public void onMaxAttemptsReached() {

                    if (faceVerificationStatusCallback != null) {
                        faceVerificationStatusCallback.onMaxAttemptsReached();
                    }
                }

                @Override
                public void onNotInitialized() {

                    if (faceVerificationStatusCallback != null) {
                        faceVerificationStatusCallback.onNotInitialized();
                    }
                }

                @Override
                public void onNotVerified() {

                    if (faceVerificationStatusCallback != null) {
                        faceVerificationStatusCallback.onNotVerified();
                    }
                }

                @Override
                public void onPendingReview() {

                    if (faceVerificationStatusCallback != null) {
                        faceVerificationStatusCallback.onPendingReview();
                    }
                }

                @Override
                public void onTosIsNotAccepted() {

                    if (faceVerificationStatusCallback != null) {
                        faceVerificationStatusCallback.onTosIsNotAccepted();
                    }
                }

                @Override
                public void onVerified() {

                    if (faceVerificationStatusCallback != null) {
                        faceVerificationStatusCallback.onVerified();
                    }
                }
            });
        } catch (Exception e) {
            if (faceVerificationStatusCallback != null) {
                faceVerificationStatusCallback.onError(e);
            }
        }
    }

    /**
     * Returns an intent that starts the offerwall.
     *
     * @param context the context
     * @return the offerwall intent
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     * @throws PrivonorException if it isn't possible to show the offerwall
     */
    public static Intent getOfferwallIntent(final Context context) throws PrivonorException {
        return getOfferwallIntent(context, null, null);
    }

    @Deprecated
    public static Intent getOfferwallIntent(final Context context, final String network,
                                            final String channel) throws PrivonorException {
        return getOfferwallIntent(context, Utils.offerwall.buildParams(network, channel));
    }

    /**
     * Returns an intent that starts the offerwall.
     *
     * @param context the context
     * @param params additional campaign and subpublisher parameters
     * @return the offerwall intent
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     * @throws PrivonorException if it isn't possible to show the offerwall
     */
    public static Intent getOfferwallIntent(final Context context, PrivonorParams params)
            throws PrivonorException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot show offerwall because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        final SharedPreferencesProvider.Preferences prefs =
                SharedPreferencesProvider.load(context,
                        new SharedPreferencesProvider.Key("m", "int"),
                        new SharedPreferencesProvider.Key("i", "boolean"),
                        new SharedPreferencesProvider.Key("ao", "boolean"),
                        new SharedPreferencesProvider.Key("ba", "boolean"),
                        new SharedPreferencesProvider.Key("config_Offerwall", "boolean"));
        if (!prefs.get("config_Offerwall", false)) {
            Logger.log("Cannot show offerwall because it is not available for this SDK hash.");
            throw new PrivonorException("offerwall not available for this api key");
        }
        final UserStatus userStatus = UserStatus.fromValue(prefs.get("m", 0));
        final boolean hasAcceptedTos = prefs.get("i", false);
        final boolean allowOffline = prefs.get("ao", false);
        final boolean bundledAssetsAvailable = prefs.get("ba", false);
        // Only FRAUD is rejected here, while canShowOfferwall demands NONE. Other status values
        // still get an intent from this method.
        if (userStatus == UserStatus.FRAUD) {
            Logger.log("Cannot show offerwall because it is not available for this user.");
            throw new PrivonorException("not available for this user");
        }
        if (!Utils.hasNetworkConnection(context)) {
            Logger.log("Cannot show the offerwall because the device doesn't have a network connection.");
            throw new PrivonorException("cannot display the offerwall without a network connection");
        }
        // Null params become empty defaults. The accesses to params fields further down rely on
        // params never being null at that point.
        if (params == null) {
            params = new PrivonorParams.Builder().build();
        }
        // The first-impression event is tracked before the content and asset checks. It is
        // therefore recorded even when one of the later checks throws.
        Tracker.getInstance(context).trackEvent(context, "first_impression", "user", null, null,
                params, true);
        // Missing content blocks the offerwall only when all of these hold: TOS accepted, usage
        // permission granted, offline mode off, and no content files. In any other combination, an
        // empty content directory is tolerated.
        if (hasAcceptedTos && Utils.hasAcceptedUsagePermission(context) && !allowOffline
                && Utils.offerwall.getContentFiles(context).isEmpty()) {
            Logger.log("Cannot show the offerwall because no content is available.");
            throw new PrivonorException("no content available");
        }
        // The asset check passes if either the downloaded index.html exists or the "ba" flag is
        // set. Only when both are missing is the offerwall reported as unavailable.
        if (!new File(Utils.offerwall.getOfferwallDirectory(context) + "/index.html").exists()
                && !bundledAssetsAvailable) {
            Logger.log("Cannot show the offerwall because it is not available.");
            throw new PrivonorException("offerwall not available");
        }
        try {
            // This block starts tracking and builds the intent. Any exception in it is wrapped in
            // an PrivonorException, so callers see a single checked type.
            BaseAppTrackingSetup.startAppActivityTracking(context);
            Tracker.getInstance(context).trackEvent(context, "offerwall_show_successful", "publisher",
                    null, null, Utils.offerwall.buildParams(params.uaNetwork, params.uaChannel), true);
            final Intent intent = new Intent(context, PrivonorActivity.class);
            // Optional extras are added only when non-null. The receiving activity must treat an
            // absent key as "not given".
            if (params.uaNetwork != null) {
                intent.putExtra("ua_network", params.uaNetwork);
            }
            if (params.uaChannel != null) {
                intent.putExtra("ua_channel", params.uaChannel);
            }
            if (params.uaSubPublisherCleartext != null) {
                intent.putExtra("ua_subpublisher_cleartext", params.uaSubPublisherCleartext);
            }
            if (params.uaSubPublisherEncrypted != null) {
                intent.putExtra("ua_subpublisher_encrypted", params.uaSubPublisherEncrypted);
            }
            if (params.placement != null) {
                intent.putExtra("placement", params.placement);
            }
            // The suppression flag is always written as an extra, so the activity gets the value
            // of the static field at the moment the intent was built.
            intent.putExtra("suppress-campaign-cutoff", suppressCampaignCutoff);
            // The params are stored only after the intent is fully built. An exception earlier in
            // this block leaves the previously stored params in place.
            Utils.offerwall.storeParams(context, params);
            return intent;
        } catch (final Exception e) {
            Logger.log("Could not create offerwall Intent.");
            throw new PrivonorException(e);
        }
    }

    /**
     * Returns the stored user ID for the current user.
     *
     * @param context the context
     * @return the user's ID, or {@code null} if none is stored
     * @see Options#setUserId(String)
     */
    public static String getUserId(final Context context) {
        // Null means no ID has been stored yet.
        return SharedPreferencesProvider.get(context, "g", null);
    }

    /**
     * Returns the version code of the SDK.
     *
     * @return the version number
     */
    public static int getVersion() {
        return 39;
    }

    /**
     * Returns the human-readable version of the SDK.
     *
     * @return the version string
     */
    public static String getVersionName() {
        return "1.4.13";
    }

    /**
     * Returns whether the Terms and Conditions have been accepted.
     *
     * @param context the context
     * @return {@code true} if the user has accepted them, {@code false} otherwise
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean hasAcceptedTOS(final Context context) {
        // Reads the stored "i" flag directly and needs no initialization.
        return SharedPreferencesProvider.get(context, "i", false);
    }

    /**
     * Returns whether the user has accepted the usage permission.
     *
     * @param context the context
     * @return {@code true} iff the usage permission has been accepted
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean hasAcceptedUsagePermission(final Context context) {
        return Utils.hasAcceptedUsagePermission(context);
    }

    /**
     * Initializes the SDK.
     *
     * @param context the context
     * @param apiKey the API key
     */
    public static void init(final Context context, final String apiKey) {
        // Same as the listener overload, but no one is told about the result.
        Sdk.initialize(context, apiKey, new Options(), null);
    }

    /**
     * Checks whether the current process is the SDK's own process.
     *
     * @return {@code true} iff the current process name ends with {@code ":privonor"}
     */
    @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
    public static boolean isPrivonorProcess() {
        final String processName = Utils.offerwall.getProcessName();
        // A null process name counts as "not the SDK process".
        return (processName != null) && processName.endsWith(":privonor");
    }

    /**
     * Returns whether the SDK is initialized.
     *
     * @return {@code true} iff the SDK has been initialized
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isInitialized() {
        return Sdk.isInitialized();
    }

    /**
     * Returns whether a user is new.
     *
     * @param context the context
     * @return always {@code false}
     * @throws PrivonorNotInitializedException if the SDK has not been initialized in this app session.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted"})
    public static boolean isNewUser(final Context context) throws PrivonorNotInitializedException {
        // Initialization is still enforced, even though the answer does not depend on any state.
        if (!Sdk.isInitialized()) {
            throw new PrivonorNotInitializedException("not initialized");
        }
        return false;
    }

    /**
     * Initializes the protection.
     *
     * @param context the context
     * @param apiKey the API key for your app
     * @param options the initialization options
     * @param listener an instance of initialization listener to be informed about success or failure
     */
    public static void protectionInit(Context context, String apiKey, Options options, PrivonorInitialisationListener listener) {

        // Network and channel are passed as null.
        Protection.initialize(context, apiKey, options, null, null, listener);
    }

    /**
     * Returns whether the protection is initialized.
     *
     * @return {@code true} iff the protection has been initialized
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean protectionIsInitialized() {
        return Protection.isInitialized();
    }

    /**
     * Removes any earlier registered offerwall listener.
     */
    public static void removeOfferwallListener() {
        offerwallListener = null;
    }

    /**
     * Requests the coin rewards for the current user.
     *
     * @param context the context
     * @param listener an instance of a reward listener
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void requestRewards(final Context context, final PrivonorRewardListener listener)
            throws PrivonorNotInitializedException {
        // Two null literals resolve to the deprecated (Context, String, String, listener)
        // overload. buildParams(null, null) then supplies the params for the PrivonorParams variant.
        requestRewards(context, null, null, listener);
    }

    @Deprecated
    public static void requestRewards(final Context context, final String network,
                                      final String channel, final PrivonorRewardListener listener)
            throws PrivonorNotInitializedException {
        requestRewards(context, Utils.offerwall.buildParams(network, channel), listener);
    }

    /**
     * Requests the usage permission.
     *
     * @param context the context
     * @param callback the callback
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void requestUsagePermission(final Context context,
                                              final PrivonorUsageManagerCallback callback)
            throws PrivonorNotInitializedException {
        requestUsagePermission(context, callback, 0, false);
    }

    /**
     * Requests the usage permission.
     *
     * @param context the context
     * @param callback the callback
     * @param returnToApp {@code true} if the user should return to your app after accepting the
     * usage permission. You must pass the Activity as {@code context}.
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void requestUsagePermission(final Context context,
                                              final PrivonorUsageManagerCallback callback, final boolean returnToApp)
            throws PrivonorNotInitializedException {
        requestUsagePermission(context, callback, 0, returnToApp);
    }

    /**
     * Sends an event for the current user.
     *
     * @param context    the context
     * @param eventType  the event type
     * @param appVideoId the ID of the current video for video events, can be {@code null}
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void sendUserEvent(final Context context,
                                     final int eventType,
                                     final String appVideoId) throws PrivonorNotInitializedException {
        sendUserEvent(context, eventType, appVideoId, null, null);
    }

    @Deprecated
    public static void sendUserEvent(final Context context,
                                     final int eventType,
                                     final String appVideoId,
                                     final String network,
                                     final String channel) throws PrivonorNotInitializedException {
        sendUserEvent(context, eventType, appVideoId, Utils.offerwall.buildParams(network, channel));
    }

    /**
     * Sets the activity used to show the installed apps.
     *
     * @param context  the context
     * @param activity the activity class
     * @throws PrivonorException if {@code activity} is {@code null}
     */
    public static void setInstalledAppsActivity(final Context context,
                                                final Class<? extends Activity> activity) throws PrivonorException {
        // getCanonicalName can return null for anonymous or local classes. In that case, null is
        // stored under "ak".
        if (activity == null) {
            throw new PrivonorException("The activity must not be null");
        }
        final String className = activity.getCanonicalName();
        SharedPreferencesProvider.edit().put("ak", className).save(context);
    }

    /**
     * Sets the offerwall listener.
     *
     * @param listener the listener
     */
    public static void setOfferwallListener(final PrivonorOfferwallListener listener) {
        offerwallListener = listener;
    }

    /**
     * Sets details of the current user.
     *
     * @param context the context
     * @param userId the user ID
     * @param gender the gender
     * @param year the birth year
     * @param month the birth month
     * @param day the day in the month
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void setProfile(final Context context,
                                  final String userId,
                                  final PrivonorGender gender,
                                  final int year,
                                  final int month,
                                  final int day)throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot set the profile because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        try {
            // Calendar months are zero-based and the calendar is lenient by default, so set(1990,
            // 0, 15) means 15 January 1990. An out-of-range value such as month 12 rolls into the
            // next year instead of failing. The time of day is taken from the current moment,
            // because only year, month and day are overwritten.
            final Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            // The passed userId is forwarded unchanged. Two null literals select the deprecated
            // String overload.
            setProfile(context, userId, new PrivonorUserProfile(gender, calendar.getTime()), null, null);
        } catch (final Exception e) {
            Logger.log("Cannot set the profile because the birthday " + year + '-' +
                    month + '-' + day + " cannot be converted to a Calendar.");
        }
    }

    /**
     * Sets the activity used to show the recommended apps.
     *
     * @param context the context
     * @param activity the activity class
     * @throws PrivonorException if {@code activity} is {@code null}
     */
    @SuppressWarnings("unused")
    public static void setRecommendedAppsActivity(final Context context,
                                                  final Class<? extends Activity> activity) throws PrivonorException {
        // As with the installed apps activity, the canonical name is stored, here under "aj".
        if (activity == null) {
            throw new PrivonorException("The activity must not be null");
        }
        final String className = activity.getCanonicalName();
        SharedPreferencesProvider.edit().put("aj", className).save(context);
    }

    /**
     * Sets the Terms and Conditions to accepted.
     *
     * @param context the context
     * @param listener an instance of initialization listener to be informed about success or failure
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void setTosAccepted(final Context context,
                                      final PrivonorInitialisationListener listener)
            throws PrivonorNotInitializedException {

        // This resolves to the deprecated String overload. The params are therefore built from two
        // nulls by buildParams.
        setTosAccepted(context, null, null, listener);
    }

    @Deprecated
    public static void setTosAccepted(final Context context, final String network,
                                      final String channel,
                                      final PrivonorInitialisationListener listener)
            throws PrivonorNotInitializedException {
        setTosAccepted(context, Utils.offerwall.buildParams(network, channel), listener);
    }

    /**
     * Notifies the SDK that the user has accepted the usage permission.
     *
     * @param context the context
     * @param listener an instance of initialization listener to be informed about success or failure
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void setUsagePermissionAccepted(final Context context,
                                                  final PrivonorInitialisationListener listener)
            throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot set the usage permission accepted because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        Logger.log("Accepting the usage permission.");
        Utils.acceptUsagePermission(context, null, listener);
    }

    @Deprecated
    public static void setUsagePermissionAccepted(final Context context, final String network,
                                                  final String channel,
                                                  final PrivonorInitialisationListener listener)
            throws PrivonorNotInitializedException {
        // Two String arguments select the PrivonorParams overload once buildParams has converted
        // them.
        setUsagePermissionAccepted(context, Utils.offerwall.buildParams(network, channel), listener);
    }

    /**
     * Updates a profile.
     *
     * @param context the context
     * @param userId the user ID
     * @param gender the gender of the user
     * @param birthday the user's birthday
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void setProfile(final Context context,
                                  final String userId,
                                  final PrivonorGender gender,
                                  final Date birthday) throws PrivonorNotInitializedException {
        setProfile(context, userId, new PrivonorUserProfile(gender, birthday), null, null);
    }

    @Deprecated
    public static void setProfile(final Context context,
                                  final String userId,
                                  final PrivonorGender gender,
                                  final Date birthday,
                                  final String network,
                                  final String channel) throws PrivonorNotInitializedException {
        setProfile(context, userId, new PrivonorUserProfile(gender, birthday), network, channel);
    }

    @Deprecated
    public static void setProfile(final Context context,
                                  final String userId,
                                  final PrivonorUserProfile profile,
                                  final String network,
                                  final String channel) throws PrivonorNotInitializedException {
        setProfile(context, userId, profile, Utils.offerwall.buildParams(network, channel));
    }

    /**
     * Pays out coins.
     *
     * @param context the context
     * @param listener an instance of payout listener to be informed about success or failure
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void doPayout(final Context context, final PrivonorPayoutListener listener)
            throws PrivonorNotInitializedException {
        // This resolves to the (Context, String, String, listener) overload. That overload tracks
        // with buildParams(null, null) itself instead of delegating to the PrivonorParams variant.
        doPayout(context, null, null, listener);
    }

    /**
     * Pays out coins.
     *
     * @param context  the context
     * @param network  the network parameter
     * @param channel  the channel parameter
     * @param listener an instance of payout listener to be informed about success or failure
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void doPayout(final Context context, final String network,
                                final String channel,
                                final PrivonorPayoutListener listener) throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot execute the payout because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        // Errors after the initialization check are reported to the listener as an
        // PrivonorClientException, not thrown. With a null listener they are only logged.
        try {
            Tracker.getInstance(context).trackEvent(context, "do_payout", "publisher", null, null,
                    Utils.offerwall.buildParams(network, channel), true);
            Logger.log("Paying out.");
            Tracker.getInstance(context).sendRequest(context, true, listener);
        } catch (final Exception e) {
            Logger.log("Could not pay out: \"" + e.getMessage() + '\"');
            if (listener != null) {
                listener.onPayoutError(new PrivonorPayoutError(new PrivonorClientException(
                        "Failed to execute payout", e)));
            }
        }
    }

    /**
     * Initializes the SDK.
     *
     * @param context the context
     * @param apiKey the API key for your app
     * @param listener an instance of initialization listener to be informed about success or failure
     */
    public static void init(final Context context, final String apiKey,
                            final PrivonorInitialisationListener listener) {
        Sdk.initialize(context, apiKey, new Options(), listener);
    }

    /**
     * Initializes the SDK.
     *
     * @param context the context
     * @param apiKey the API key for your app
     * @param options the initialization options
     */
    public static void init(Context context, String apiKey, Options options) {
        Sdk.initialize(context, apiKey, options, null);
    }

    /**
     * Initializes the SDK.
     *
     * @param context the context
     * @param apiKey the API key for your app
     * @param options the initialization options
     * @param listener an instance of initialization listener to be informed about success or failure
     */
    public static void init(Context context, String apiKey, Options options,
                            PrivonorInitialisationListener listener) {
        Sdk.initialize(context, apiKey, options, listener);
    }

    @Deprecated
    public static void init(Context context, String apiKey, Options options,
                            String network,
                            String channel,
                            PrivonorInitialisationListener listener) {
        // A null Options is replaced so that the params can be attached. Passed options are
        // modified in place, overwriting any params set earlier.
        final PrivonorParams params = Utils.offerwall.buildParams(network, channel);
        if (options == null) {
            options = new Options();
        }
        options.setParams(params);
        Sdk.initialize(context, apiKey, options, listener);
    }

    @Deprecated
    public static void protectionInit(Context context, String apiKey, Options options,
                                      String network,
                                      String channel,
                                      PrivonorInitialisationListener listener) {
        // Unlike the deprecated init, network and channel are passed to Protection.initialize as
        // raw strings.
        Protection.initialize(context, apiKey, options, network, channel, listener);
    }

    /**
     * Requests the coin rewards for the current user.
     *
     * @param context     the context
     * @param params      additional campaign and subpublisher parameters
     * @param listener    an instance of a reward listener
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestRewards(final Context context,
                                      final PrivonorParams params,
                                      final PrivonorRewardListener listener)
            throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot request the rewards because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        // The listener is checked after initialization, so an uninitialized SDK still throws even
        // when the listener is null. A null listener only logs and returns.
        if (listener == null) {
            Logger.log("Cannot request the rewards because the listener is null.");
            return;
        }
        // When the offerwall flag is off, the listener receives an error instead of an exception,
        // and no tracking happens.
        if (!SharedPreferencesProvider.get(context, "config_Offerwall", false)) {
            Logger.log("Cannot request the rewards because the offerwall features are not " +
                    "available for this SDK hash.");
            listener.onUserReceivesRewardError(new PrivonorRewardResponseError(
                    new PrivonorException("offerwall features not available for this api key")));
            return;
        }
        try {
            Tracker.getInstance(context).trackEvent(context, "request_rewards", "publisher", null, null,
                    params, true);
            Logger.log("Requesting rewards.");
            // The passed params are used only for the tracking event. The request itself is sent
            // without them.
            Tracker.getInstance(context).sendRequest(context, true, listener);
        } catch (final Exception e) {
            Logger.log("Could not request rewards: \"" + e.getMessage() + "\".");
            listener.onUserReceivesRewardError(new PrivonorRewardResponseError(
                    new PrivonorException("Failed to request rewards", e)));
        }
    }

    /**
     * Sends an event for the current user.
     *
     * @param context     the context
     * @param eventType   the event type, one of {@link #EVENT_VIDEO_PLAY}, {@link #EVENT_VIDEO_PAUSE},
     *                    {@link #EVENT_VIDEO_ENDED}, {@link #EVENT_CAMPAIGNS_SHOWN},
     *                    {@link #EVENT_APP_OPEN}, {@link #EVENT_FIRST_IMPRESSION},
     *                    {@link #EVENT_TEASER_SHOWN}, {@link #EVENT_USAGE_PERMISSION_DENIED},
     *                    {@link #EVENT_USAGE_PERMISSION_ACCEPTED}, {@link #EVENT_AGB_SHOWN},
     *                    {@link #EVENT_AGB_ACCEPTED} or {@link #EVENT_AGB_DECLINED}; other values
     *                    are ignored
     * @param appVideoId  the ID of the current video for video events, can be {@code null}
     * @param params      additional campaign and subpublisher parameters
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    @SuppressWarnings({"StringConcatenationMissingWhitespace", "WeakerAccess"})
    public static void sendUserEvent(final Context context,
                                     final int eventType,
                                     final String appVideoId,
                                     final PrivonorParams params) throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot send a user event because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        final String eventName;
        JSONObject jsonObject = null;
        try {
            // Only the listed constants map to event names. For any other value, including
            // EVENT_INSTALL_CLICKED and EVENT_CAMPAIGN_VIEW, the method returns without tracking
            // or logging.
            switch (eventType) {
                case EVENT_APP_OPEN:
                    eventName = "app_open";
                    break;
                case EVENT_CAMPAIGNS_SHOWN:
                    eventName = "campaigns_screen_shown";
                    break;
                case EVENT_FIRST_IMPRESSION:
                    eventName = "first_impression";
                    break;
                case EVENT_TEASER_SHOWN:
                    eventName = "teaser_shown";
                    break;
                case EVENT_VIDEO_ENDED:
                    // Only the three video events carry a payload, which is the video ID under
                    // "VideoAppId". When appVideoId is null, the key is stored with a null value,
                    // so the object sent may be empty.
                    jsonObject = new JSONObject();
                    jsonObject.put("VideoAppId", appVideoId);
                    eventName = "video_ended";
                    break;
                case EVENT_VIDEO_PAUSE:
                    jsonObject = new JSONObject();
                    jsonObject.put("VideoAppId", appVideoId);
                    eventName = "video_pause";
                    break;
                case EVENT_VIDEO_PLAY:
                    jsonObject = new JSONObject();
                    jsonObject.put("VideoAppId", appVideoId);
                    eventName = "video_play";
                    break;
                case EVENT_USAGE_PERMISSION_ACCEPTED:
                    eventName = "usage_permission_accepted";
                    break;
                case EVENT_USAGE_PERMISSION_DENIED:
                    eventName = "usage_permission_denied";
                    break;
                case EVENT_AGB_SHOWN:
                    eventName = "agb_shown";
                    break;
                case EVENT_AGB_ACCEPTED:
                    eventName = "agb_accepted";
                    break;
                case EVENT_AGB_DECLINED:
                    eventName = "agb_declined";
                    break;
                case EVENT_INSTALL_CLICKED:
                default:
                    return;
            }
            Logger.log("Sending user event \"" + eventName + "\".");
            Tracker.getInstance(context).trackEvent(context, eventName, "user", jsonObject, null,
                    params, true);
        } catch (final Exception e) {
            Logger.log("An error occurred while sending a user event.");
        }
    }

    /**
     * Requests the usage permission.
     * <p>
     * If the permission has already been accepted, the callback is informed right away.
     *
     * @param context the context
     * @param params additional campaign and subpublisher parameters
     * @param callback a UsageManager callback
     * @param requestCode Request code to return in onActivityResult
     * @param returnToApp {@code true} if the user should return to the app calling this
     *                    activity after accepting the usage permission (you must pass the
     *                    Activity as {@code context}), {@code false} otherwise
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     * @see #USAGE_PERMISSION_RETURN_ERROR
     * @see #USAGE_PERMISSION_RETURN_SUCCESS
     */
    public static void requestUsagePermission(final Context context,
                                              final PrivonorParams params,
                                              final PrivonorUsageManagerCallback callback,
                                              final int requestCode,
                                              final boolean returnToApp)
            throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot request the usage permission because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        // This is checked before the permission state. Even when the permission is already
        // granted, returnToApp with a non-Activity context is reported as an error to the
        // callback.
        if (returnToApp && !(context instanceof Activity)) {
            // With a null callback, the misuse is silently ignored: nothing is logged and the
            // method still returns.
            if (callback != null) {
                Logger.log("If the user should automatically return to your app after " +
                        "accepting the usage permission, you must pass the Activity to " +
                        "requestUsagePermission.");
                callback.onUsagePermissionError(new PrivonorException("if the user should " +
                        "automatically return to your app after accepting the usage permission, " +
                        "you must pass the Activity to requestUsagePermission"));
            }
            return;
        }
        // An already granted permission short-circuits the request. The callback, if any, hears
        // onUsagePermissionAccepted synchronously and no request is started.
        if (Utils.hasAcceptedUsagePermission(context)) {
            if (callback != null) {
                Logger.log("The user has already accepted the usage permission.");
                callback.onUsagePermissionAccepted();
            }
            return;
        }
        Logger.log("Requesting the usage permission.");
        // requestCode is passed through unchanged. The callback receives both params and
        // returnToApp, so the result can be routed back to the caller.
        new UsagePermissionRequest(
                new UsagePermissionCallback(context, params, returnToApp, callback), requestCode).
                request(context, params);
    }

    /**
     * Sets the Terms and Conditions to accepted.
     *
     * @param context the context
     * @param params additional campaign and subpublisher parameters
     * @param listener an instance of initialization listener to be informed about success or failure
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void setTosAccepted(final Context context, final PrivonorParams params,
                                      final PrivonorInitialisationListener listener)
            throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot set the TOS accepted because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        Logger.log("Accepting the TOS.");
        Utils.acceptTos(context, params, listener);
    }

    /**
     * Notifies the SDK that the user has accepted the usage permission.
     *
     * @param context the context
     * @param params additional campaign and subpublisher parameters
     * @param listener an instance of initialization listener to be informed about success or failure
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    @SuppressWarnings("WeakerAccess")
    public static void setUsagePermissionAccepted(final Context context,
                                                  final PrivonorParams params,
                                                  final PrivonorInitialisationListener listener)
            throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot set the usage permission accepted because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        Logger.log("Accepting the usage permission.");
        Utils.acceptUsagePermission(context, params, listener);
    }

    /**
     * Updates a profile.
     *
     * @param context the context
     * @param userId the user ID
     * @param profile a profile
     * @param params additional campaign and subpublisher parameters
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void setProfile(final Context context,
                                  final String userId,
                                  final PrivonorUserProfile profile,
                                  final PrivonorParams params)throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot set the profile because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        try {
            Tracker.getInstance(context).trackEvent(context, "update_profile", "publisher", null, null,
                    params, true);
            Logger.log("Setting profile.");
            // The profile is updated after the tracking event. If tracking throws, the update is
            // skipped and the error is only logged.
            Tracker.getInstance(context).updateProfile(context, userId, profile, true);
        } catch (final Exception e) {
            Logger.log("Could not set profile: \"" + e.getMessage() + "\".");
        }
    }

    /**
     * Pays out coins.
     *
     * @param context the context
     * @param params additional campaign and subpublisher parameters
     * @param listener an instance of payout listener to be informed about success or failure
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    @SuppressWarnings("WeakerAccess")
    public static void doPayout(final Context context, final PrivonorParams params,
                                final PrivonorPayoutListener listener) throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot execute the payout because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        try {
            Tracker.getInstance(context).trackEvent(context, "do_payout", "publisher", null, null, params,
                    true);
            Logger.log("Paying out.");
            // The params are used only for the tracking event. The payout request is sent without
            // them.
            Tracker.getInstance(context).sendRequest(context, true, listener);
        } catch (final Exception e) {
            Logger.log("Could not pay out: \"" + e.getMessage() + '\"');
            // A null listener is allowed. Failures are then only logged.
            if (listener != null) {
                listener.onPayoutError(new PrivonorPayoutError(new PrivonorClientException(
                        "Failed to execute payout", e)));
            }
        }
    }

    /**
     * Requests the usage permission.
     *
     * @param context the context
     * @param callback a callback, may be {@code null}
     * @param requestCode Request code to return in onActivityResult
     * @param returnToApp {@code true} if the user should return to the app calling this
     *                    activity after accepting the usage permission (you must pass the
     *                    Activity as {@code context}), {@code false} otherwise
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     * @see #USAGE_PERMISSION_RETURN_ERROR
     * @see #USAGE_PERMISSION_RETURN_SUCCESS
     */
    public static void requestUsagePermission(final Context context,
                                              final PrivonorUsageManagerCallback callback,
                                              final int requestCode, final boolean returnToApp)
            throws PrivonorNotInitializedException {
        // With two null literals, overload resolution picks the deprecated six-argument variant
        // that takes two Strings. The nulls then go through buildParams before the PrivonorParams
        // variant runs.
        requestUsagePermission(context, null, null, callback, requestCode, returnToApp);
    }

    @Deprecated
    public static void requestPartnerApps(final Context context,
                                          final FrameLayout container,
                                          final String cleartext,
                                          final String encrypted,
                                          final PrivonorCampaignListener listener)
            throws PrivonorNotInitializedException {
        // The two strings are passed to buildParams in the same positions that other overloads use
        // for network and channel.
        requestPartnerApps(context, container, Utils.offerwall.buildParams(cleartext, encrypted), listener);
    }

    /**
     * Fetches the partner apps and shows them in the given container.
     *
     * @param context the context
     * @param container the {@link FrameLayout} container
     * @param listener an instance of a new campaign listener
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void requestPartnerApps(final Context context, final FrameLayout container,
                                          final PrivonorCampaignListener listener)
            throws PrivonorNotInitializedException {
        // Two null literals select the deprecated five-argument variant. That variant builds
        // params from the cleartext and encrypted arguments.
        requestPartnerApps(context, container, null, null, listener);
    }

    /**
     * Fetches the partner apps and shows them in the given container.
     *
     * @param context the context
     * @param container the {@link FrameLayout} container
     * @param params additional campaign and subpublisher parameters
     * @param listener an instance of a new campaign listener
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void requestPartnerApps(final Context context, final FrameLayout container,
                                          final PrivonorParams params, final PrivonorCampaignListener listener)
            throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot request partner apps because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }

        // Order matters: initialization throws, a null listener returns silently, and the
        // remaining problems are reported through the listener. Callers should not expect an
        // exception for a null container.
        if (listener == null) {
            Logger.log("Cannot request partner apps because the listener is null.");
            return;
        }

        if (container == null) {
            Logger.log("Cannot request partner apps because the container is null.");
            listener.onCampaignsReceivedError(
                    new PrivonorCampaignResponseError(
                            new PrivonorClientException("container must not be null")));
            return;
        }
        if (!SharedPreferencesProvider.get(context, "config_Offerwall", false)) {
            Logger.log("Cannot request partner apps because offerwall features are not " +
                    "available for this SDK hash.");
            listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                    new PrivonorException("offerwall features not available for this api key")));
            return;
        }
        try {
            // Activity tracking is started before the request. It also runs when the request later
            // fails.
            BaseAppTrackingSetup.startAppActivityTracking(context);
            Tracker.getInstance(context).trackEvent(context, "request_partner_apps",
                    "publisher", null, null, params, true);
            Logger.log("Requesting partner apps.");
            // The callback may fire after this method returns. The listener must therefore stay
            // usable after the call.
            Tracker.getInstance(context).sendRequest(context, params, false, true,
                    new CampaignCallback(context) {

                        @Override
                        public void onError(final ANError anError) {
                            // super.onError may itself throw HttpStatusException. In that case the
                            // status code comes from that exception, not from the ANError.
                            try {
                                super.onError(anError);
                                Logger.log("An error occurred while requesting the partner apps " +
                                        "(4).");
                                listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                                        new PrivonorServerException("A server error occurred (HTTP " +
                                                anError.getErrorCode() + ')', anError)));
                            } catch (final HttpStatusException e) {
                                Logger.log("An error occurred while requesting the partner apps " +
                                        "(5).");
                                listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                                        new PrivonorServerException("A server error occurred (HTTP " +
                                                e.getStatusCode() + ')', e)));
                            }
                        }

                        @Override
                        public void onResponse(final JSONArray response) {
                            final String message = "Received JSON array response \"" + response +
                                    "\" where a JSON object was expected";
                            Logger.log("An error occurred while requesting the partner apps " +
                                    "(3).");
                            listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                                    new PrivonorClientException("Unexpected server response (JSONArray)")));
                        }

                        @Override
                        public void onResponse(final JSONObject response) {
                            final String message = "Got campaigns: " + response;
                            final JSONArray campaigns;
                            try {
                                // "Campaigns" and the fields read with getX are required. A
                                // missing or mistyped one throws JSONException, so the whole
                                // response is rejected as invalid and no partner app is delivered.
                                campaigns = response.getJSONArray("Campaigns");
                                final ArrayList<PrivonorPartnerApp> partnerApps = new ArrayList<>(campaigns.length());
                                final HashMap<String, String> iconUrls = new HashMap<>();
                                final List<CampaignRecord> campaignRecords = new ArrayList<>(
                                        campaigns.length());
                                for (int i = 0; i < campaigns.length(); ++i) {
                                    @SuppressWarnings("SpellCheckingInspection") final JSONObject
                                            campaign = campaigns.getJSONObject(i);
                                    final String packageName = campaign.getString("AppID");
                                    final String title = campaign.getString("Title");
                                    final String description = campaign.getString("Description");
                                    final String iconUrl = campaign.getString("IconImageURL");
                                    final String imageUrl = campaign.getString("LandscapeImageURL");
                                    // Fields read with optX are optional. A missing VideoURL,
                                    // ClickURL or similar yields null, InAppPurchaseEnabled
                                    // defaults to false, and Multiplier defaults to 1.0.
                                    final String videoUrl = campaign.optString("VideoURL", null);
                                    final boolean isAutoClickEnabled = campaign.getBoolean("IsAutoClickEnabled");
                                    final String clickUrl = campaign.optString("ClickURL", null);
                                    final String creativeSetUuid = campaign.optString("CreativeSetUUID", null);
                                    final boolean hasInAppPurchases =
                                            campaign.optBoolean("InAppPurchaseEnabled", false);
                                    final Date createdAt =
                                            Utils.parseDate(campaign.optString("CreatedAt", null));
                                    final double multiplier = campaign.optDouble("Multiplier", 1.0);
                                    final String appCategory = campaign.optString("AppCategory", null);
                                    final String portraitImageUrl = campaign.optString("PortraitImageURL", null);
                                    final String portraitVideoUrl = campaign.optString("PortraitVideoURL", null);

                                    // Each campaign must have a RewardConfig array. An empty array
                                    // is accepted and gives an app with no reward levels.
                                    final JSONArray rewardConfig = campaign.getJSONArray("RewardConfig");
                                    final List<BasePrivonorPartnerApp.RewardLevel> rewardLevels =
                                            new ArrayList<>(rewardConfig.length());
                                    // Reward levels keep the server's order. Nothing here sorts or
                                    // deduplicates them by Level.
                                    for (int j = 0; j < rewardConfig.length(); ++j) {
                                        final JSONObject reward = rewardConfig.getJSONObject(j);
                                        final int level = reward.getInt("Level");
                                        final long seconds = reward.getLong("Seconds");
                                        final long coins = reward.getLong("Coins");
                                        rewardLevels.add(
                                                new BasePrivonorPartnerApp.RewardLevel(level, seconds, coins));
                                    }
                                    partnerApps.add(new PrivonorPartnerApp(packageName, title,
                                            description, iconUrl, imageUrl, videoUrl, null,
                                            rewardLevels, isAutoClickEnabled, clickUrl,
                                            creativeSetUuid, hasInAppPurchases, createdAt,
                                            multiplier, appCategory, portraitImageUrl, portraitVideoUrl));
                                    campaignRecords.add(new CampaignRecord(packageName, creativeSetUuid,
                                            System.currentTimeMillis()));
                                    // An empty icon URL is skipped so that no download is queued
                                    // for it. A duplicate AppID keeps only the last icon URL in
                                    // the map.
                                    if (!iconUrl.isEmpty()) {
                                        iconUrls.put(packageName, iconUrl);
                                    }
                                }
                                // Campaigns are persisted and icons queued only after every entry
                                // parsed. A parse error therefore leaves the stored campaigns
                                // unchanged.
                                Utils.saveCampaigns(context, campaigns);
                                Utils.offerwall.saveCampaignRecords(context, campaignRecords);
                                // The icon download runs as a separate task, so the listener below
                                // may be called before the icons are saved.
                                new IconDownloadTask("get-and-save-icons", iconUrls).execute(context);
                                final PrivonorPromoEvent promoEvent;
                                // A promo event is created only when the boost factor is strictly
                                // greater than 1 and both dates parse. For example, a factor of
                                // 1.5 with a start and a stop date gives an event, while a factor
                                // of 1 or a missing date gives null.
                                final double eventBoostFactor = response.optDouble("EventBoostFactor", 1);
                                final Date eventBoostStart = Utils.parseDate(response.optString("EventBoostStartDate", null));
                                final Date eventBoostStop = Utils.parseDate(response.optString("EventBoostStopDate", null));
                                if ((eventBoostFactor > 1)
                                        && (eventBoostStart != null)
                                        && (eventBoostStop != null)) {

                                    promoEvent = new PrivonorPromoEvent(
                                            eventBoostFactor,
                                            eventBoostStart,
                                            eventBoostStop);
                                } else {
                                    promoEvent = null;
                                }
                                Logger.log("Successfully requested partner apps.");
                                // The response always carries 0.0 and 0 in its second and third
                                // arguments. Only the apps and the promo event come from the
                                // server.
                                final PrivonorCampaignResponse myResponse = new
                                        PrivonorCampaignResponse(partnerApps,
                                        0.0, 0, promoEvent);
                                listener.onCampaignsReceived(myResponse);
                            } catch (final JSONException e) {
                                Logger.log("An error occurred while requesting the partner apps " +
                                        "(1).");
                                listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                                        new PrivonorClientException("Invalid server response", e)));
                            }
                        }

                        @Override
                        public void onResponse(final String response) {
                            Logger.log("An error occurred while requesting the partner apps (2).");
                            listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                                    new PrivonorClientException("Unexpected server response (string)")));
                        }
                    });
            // The container is attached right after the request is sent, without waiting for the
            // callback.
            Tracker.getInstance(context).attachPartnerApps(context, container, true);
        } catch (final Exception e) {
            Logger.log("An error occurred while requesting the partner apps (6).");
            listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                    new PrivonorClientException("Failed to request partner apps", e)));
        }
    }

    @Deprecated
    public static void requestUsagePermission(final Context context, final String cleartext,
                                              final String encrypted,
                                              final PrivonorUsageManagerCallback callback,
                                              final int requestCode, final boolean returnToApp)
            throws PrivonorNotInitializedException {
        // Same conversion as the other deprecated overloads: the two strings become params through
        // buildParams.
        requestUsagePermission(context, Utils.offerwall.buildParams(cleartext, encrypted), callback, requestCode, returnToApp);
    }

    /**
     * Fetches the installed partner apps.
     *
     * @param context the context
     * @param params additional campaign and subpublisher parameters
     * @param listener an instance of a new campaign listener
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestInstalledPartnerApps(final Context context, final PrivonorParams params,
                                                   final PrivonorCampaignListener listener) throws PrivonorNotInitializedException {
        if (!Sdk.isInitialized()) {
            Logger.log("Cannot request installed partner apps because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }

        // As with partner apps, initialization throws, a null listener returns silently, and a
        // disabled feature flag reaches the listener as an error.
        if (listener == null) {
            Logger.log("Cannot request installed partner apps because the listener is null.");
            return;
        }
        if (!SharedPreferencesProvider.get(context, "config_Offerwall", false)) {
            Logger.log("Cannot request installed partner apps because the offerwall features " +
                    "are not available for this SDK hash.");
            listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                    new PrivonorException("offerwall features not available for this api key")));
            return;
        }
        try {
            BaseAppTrackingSetup.startAppActivityTracking(context);
            Tracker.getInstance(context).trackEvent(context, "request_installed_partner_apps",
                    "publisher", null, null, params, true);
            Logger.log("Requesting installed partner apps.");
            // The params only annotate the tracking event and are not passed with the request.
            Tracker.getInstance(context).sendRequest(context, true, listener);
        } catch (final Exception e) {
            Logger.log("An error occurred while requesting the installed partner apps.");
            listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(
                    new PrivonorClientException("Failed to request installed partner apps", e)));
        }
    }

    @Deprecated
    public static void requestInstalledPartnerApps(final Context context, final String cleartext,
                                                   final String encrypted,
                                                   final PrivonorCampaignListener listener) throws PrivonorNotInitializedException {
        requestInstalledPartnerApps(context, Utils.offerwall.buildParams(cleartext, encrypted), listener);
    }

    /**
     * Fetches the installed partner apps.
     *
     * @param context the context
     * @param listener an instance of a new campaign listener
     * @throws PrivonorNotInitializedException if the SDK is not initialized
     */
    public static void requestInstalledPartnerApps(final Context context,
                                                   final PrivonorCampaignListener listener) throws PrivonorNotInitializedException {
        // This resolves to the deprecated String overload, which converts the two nulls through
        // buildParams.
        requestInstalledPartnerApps(context, null, null, listener);
    }

    /**
     * Builder-style init options. Each setter stores its value and returns the same instance, so
     * calls can be chained. The getters are package-private and are read by the initialization
     * code.
     */
    public static final class Options {

        private PrivonorUserProfile userProfile;

        private String applicationProcessName;

        private CampaignType campaignType;

        private PrivonorParams params;
        private String userId;

        String getApplicationProcessName() {
            return applicationProcessName;
        }

        CampaignType getCampaignType() {
            return campaignType;
        }

        PrivonorParams getParams() {
            // Lazily replaces a missing value with empty params built from a default builder.
            // Callers of this getter therefore never see null, even when setParams(null) was
            // called.
            if (params == null) {
                params = new PrivonorParams.Builder().build();
            }
            return params;
        }

        String getUserId() {
            return userId;
        }

        PrivonorUserProfile getUserProfile() {
            return userProfile;
        }

        public Options setApplicationProcessName(final String applicationProcessName) {
            this.applicationProcessName = applicationProcessName;
            return this;
        }

        public Options setCampaignType(final CampaignType campaignType) {
            this.campaignType = campaignType;
            return this;
        }

        public Options setParams(final PrivonorParams params) {
            this.params = params;
            return this;
        }

        public Options setUserId(final String userId) {
            this.userId = userId;
            return this;
        }

        public Options setUserProfile(final PrivonorUserProfile userProfile) {
            this.userProfile = userProfile;
            return this;
        }

        /**
         * Has no effect.
         */
        @Deprecated
        public Options setTOSAccepted(final boolean tosAccepted) {
            return this;
        }

    }

    /**
     * Campaign types.
     */
    public enum CampaignType {

        /**
         * Organic campaigns.
         */
        ORGANIC,

        /**
         * Affiliate campaigns.
         */
        AFFILIATE,

        /**
         * Incent campaigns.
         */
        INCENT,

        /**
         * Network campaigns.
         */
        NETWORK,

        /**
         * No campaign type is specified.
         */
        NONE

    }

    public interface SafetyNetCallback {
        void onError(final Exception exception);
        void onPlayServicesNotAvailable();
        void onScheduled();
        void onSuccess();
    }

    public interface FaceVerificationCallback {

        void onError(final Exception e);

        void onPendingReview();

        void onAlreadyVerified();

        void onCancel();

        void onSuccess();

        void onMaxAttemptsReached();

        void onTosIsNotAccepted();

        void onLivenessCheckFailed();

        void onNotInitialized();

    }

    public interface FaceVerificationStatusCallback {

        void onError(final Exception e);

        void onMaxAttemptsReached();

        void onTosIsNotAccepted();

        void onNotInitialized();

        void onPendingReview();

        void onNotVerified();

        void onVerified();

    }

}
