/*
 * Builds and posts the attribution request and turns the server's answer into a
 * ValidatedAttribution. execute blocks on the advertiser id, App Set id and install referrer
 * futures, assembles a JSON body with device, app, deep link and claim data, and hands it to
 * core.attributionPublisher. parse, passed as the mapper, reads the answer, saves it with
 * TrackingState and then pushes the user and sampling rules to the logger and the event rules. The
 * two static instances carry only an environment's token prefix and base URL.
 */
package io.belriza;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.appset.AppSetIdInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Two roles under one name. As {@link #SANDBOX} or {@link #PRODUCTION} it is the server environment that an
 * API token's prefix selects, with the server's URL ({@link #baseUrl}, a setting that a run may point
 * elsewhere). Built with the attribution's inputs it is the attribution request: it waits for the ids that
 * the SDK gathers, posts them to the server, stores the answer and resolves it.
 */
public class ApiRequest implements Task2<ValidatedAttribution> {
    /**
     * Environment instances: every request field is null and claimsTimeout is 0, so only
     * tokenPrefix and baseUrl carry meaning.
     */
    public static final ApiRequest SANDBOX = new ApiRequest("sandbox", "https://sandbox.tracking-sdk.example");
    public static final ApiRequest PRODUCTION = new ApiRequest("prod", "https://api.tracking-sdk.example");

    public final String tokenPrefix;
    /**
     * volatile, so a base URL changed on one thread is seen by requests sent from another.
     */
    public volatile String baseUrl;

    public final Context context;
    public final Intent intent;
    public final Future<? extends AdvertiserIdInfo> advertiserId;
    public final Future<? extends ReferrerDetails> referrer;
    public final Future<? extends AppSetIdInfo> appSetId;
    public final String trackingId;
    public final String trackingProvider;
    public final UserEventRules userEventRules;
    public final Logger logger;
    public final ClaimProvider claims;
    public final long claimsTimeout;
    public final SdkCore core;

    private ApiRequest(String tokenPrefix, String baseUrl) {
        this(null, null, null, null, null, null, null, null, null, null, 0, null, tokenPrefix, baseUrl);
    }

    /**
     * Request instances leave tokenPrefix and baseUrl null.
     */
    public ApiRequest(Context context, @Nullable Intent intent, Future<? extends AdvertiserIdInfo> advertiserId, Future<? extends ReferrerDetails> referrer,
                      Future<? extends AppSetIdInfo> appSetId, @Nullable String trackingId, String trackingProvider, UserEventRules userEventRules,
                      Logger logger, ClaimProvider claims, long claimsTimeout, SdkCore core) {
        this(context, intent, advertiserId, referrer, appSetId, trackingId, trackingProvider, userEventRules, logger, claims,
                claimsTimeout, core, null, null);
    }

    private ApiRequest(Context context, Intent intent, Future<? extends AdvertiserIdInfo> advertiserId, Future<? extends ReferrerDetails> referrer,
                       Future<? extends AppSetIdInfo> appSetId, String trackingId, String trackingProvider, UserEventRules userEventRules,
                       Logger logger, ClaimProvider claims, long claimsTimeout, SdkCore core, String tokenPrefix, String baseUrl) {
        this.context = context;
        this.intent = intent;
        this.advertiserId = advertiserId;
        this.referrer = referrer;
        this.appSetId = appSetId;
        this.trackingId = trackingId;
        this.trackingProvider = trackingProvider;
        this.userEventRules = userEventRules;
        this.logger = logger;
        this.claims = claims;
        this.claimsTimeout = claimsTimeout;
        this.core = core;
        this.tokenPrefix = tokenPrefix;
        this.baseUrl = baseUrl;
    }

    @Override
    public void execute(Promise<ValidatedAttribution> promise) {
        // Declared outside the try so the posting step can use it; the catch returns, so it is
        // assigned whenever the post runs.
        final String gaid;
        final JSONObject body = new JSONObject();
        try {
            // Each get blocks until its lookup finishes; a failed or interrupted lookup throws,
            // and the catch below turns that into a rejection before anything is sent.
            AdvertiserIdInfo ad = advertiserId.get();
            gaid = ad.getAdvertiserId();
            body.put("advertiserId", gaid == null ? JSONObject.NULL : gaid);
            body.put("limitedAdTracking", ad.isLimitedAdTracking());
            AppSetIdInfo appSet = appSetId.get();
            // A null App Set id or referrer leaves its keys out of the body.
            if (appSet != null) {
                body.put("appSetId", appSet.getId()).put("appSetIdScope", appSet.getScope());
            }
            ReferrerDetails details = referrer.get();
            if (details != null) {
                body.put("installReferrer", details.getInstallReferrer())
                        .put("referrerClickTimestampSeconds", details.getReferrerClickTimestampSeconds())
                        .put("installBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
            }
            // A missing trackingId is sent as explicit JSON null, while put with a null
            // trackingProvider leaves that key out.
            body.put("trackingId", trackingId == null ? JSONObject.NULL : trackingId).put("trackingProvider", trackingProvider);
            // The deep link URL goes in only when the launch intent carries data, and its
            // parameters only when DeepLinkPromise.fromIntent returns one.
            if (intent != null && intent.getDataString() != null) {
                body.put("url", intent.getDataString());
                DeepLinkPromise retargeting = DeepLinkPromise.fromIntent(intent);
                if (retargeting != null) {
                    body.put("parameters", new JSONObject(retargeting.parameters));
                }
            }
            ContextInfo app = ContextInfo.from(context);
            body.put("packageName", context.getPackageName());
            // Without package info the version fields are omitted, but packageName is still sent.
            if (app != null) {
                body.put("appVersion", app.versionName).put("appVersionCode", app.versionCode);
            }
            DateFormatter dateFormatter = new DateFormatter();
            body.put("sdkVersion", PackedVersion.CURRENT.getName());
            body.put("device", core.deviceInfo.toJSON(dateFormatter));
            // claimsTimeout goes to the claim provider; a claim not ready in time is written as
            // JSON null by Claims.toJSON.
            body.put("claims", claims.provideClaims(claimsTimeout).toJSON(dateFormatter));
        } catch (Exception e) {
            promise.reject(e);
            return;
        }
        // gaid is also passed as the separate advertiser id argument; parse converts the JSON
        // answer into the promised ValidatedAttribution.
        core.attributionPublisher.post("attribution", body, gaid, null, null,
                new PromiseTask<JSONObject, ValidatedAttribution>(promise, this::parse));
    }

    /**
     * Fields read with get* are required: a missing attribution, campaign, channel, network, id or
     * name throws JSONException, and a malformed userId or installId throws from UUID.fromString.
     * All reading happens before TrackingState.save, so a bad answer stores nothing and leaves the
     * logger unchanged.
     */
    public final ValidatedAttribution parse(JSONObject response) throws JSONException {
        JSONObject a = response.getJSONObject("attribution");
        JSONObject campaign = a.getJSONObject("campaign");
        JSONObject channel = a.getJSONObject("channel");
        JSONObject network = a.getJSONObject("network");
        JSONObject recruiter = a.optJSONObject("recruiter");
        Date createdAt;
        // A createdAt the DateFormatter rejects is rethrown as JSONException, so a bad date fails
        // like any other malformed field.
        try {
            createdAt = new DateFormatter().parse(a.getString("createdAt"));
        } catch (java.text.ParseException e) {
            throw new JSONException("Invalid createdAt: " + e.getMessage());
        }
        AttributionData attribution = new AttributionData(
                UUID.fromString(a.getString("userId")),
                UUID.fromString(a.getString("installId")),
                a.getString("userType"),
                new AttributionData.CampaignData(campaign.getInt("id"), campaign.getString("name"),
                        campaign.getString("type"), campaign.getBoolean("organic")),
                a.getString("type"),
                new AttributionData.ChannelData(channel.getInt("id"), channel.getString("name"), channel.getBoolean("incent")),
                new AttributionData.NetworkData(network.getInt("id"), network.getString("name")),
                optString(a, "sourceId"),
                optString(a, "sourceBundleId"),
                optString(a, "sourcePlacement"),
                optString(a, "adsetId"),
                recruiter == null ? null : new AttributionData.RecruiterData(recruiter.getString("advertiserId"),
                        recruiter.getString("userId"), recruiter.getString("packageId"), recruiter.getString("platform")),
                createdAt);

        RetargetingParameters parameters = null;
        // Retargeting is optional; when present its url is required and its parameters default to
        // an empty map.
        JSONObject retargeting = response.optJSONObject("retargeting");
        if (retargeting != null) {
            Map<String, String> map = new HashMap<>();
            JSONObject params = retargeting.optJSONObject("parameters");
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, params.getString(key));
                }
            }
            parameters = new UrlRequest(false, retargeting.getString("url"), map);
        }
        // isNull is true for both an absent key and JSON null, so either gives a null testGroup.
        Integer testGroup = response.isNull("testGroup") ? null : response.getInt("testGroup");
        JSONObject config = response.optJSONObject("sdkConfig");
        // Without sdkConfig the default SamplingConfig is saved and applied.
        SamplingConfig sdkConfig = config == null ? new SamplingConfig() : new SamplingConfig(config);

        // Order: the attribution is persisted first, then the logger gets the user ids and
        // sampling rules, then the event rules are replaced; a throw in a later step leaves the
        // earlier ones done.
        TrackingState.save(context, attribution, testGroup, sdkConfig);
        logger.setUser(attribution.getUserId(), attribution.getInstallId());
        logger.setLogAndMetricRules(sdkConfig);
        userEventRules.setUserEventRules(sdkConfig.eventRules);
        // fromCache is false when absent.
        return new ValidatedAttribution(attribution, parameters, testGroup, sdkConfig, response.optBoolean("fromCache", false));
    }

    /**
     * An absent key and an explicit null both give null; otherwise the value is read with
     * getString.
     */
    private static String optString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
