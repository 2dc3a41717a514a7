/*
 * Persists an attribution result in a private SharedPreferences file and rebuilds it on a later
 * start. save rewrites the whole file in schema version 7 and carries over only the first
 * attribution time and the install and last app versions from the previous contents. load returns
 * null unless a user id and that same schema version are present. Optional fields are written only
 * when set and are read back as null when absent or empty, and the test group uses -1 to stand for
 * no group.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingState {

    public static void save(Context c, AttributionResponse attribution, Integer testGroup, SamplingConfig samplingConfig) {
        SharedPreferences preferences = c.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE);
        // Read before clear() wipes the file; the first save stores the app's current version as
        // the install version, -1 means never stored, and only real values are written back below.
        final long installAppVersion = preferences.getLong("install_app_version",
                ((PackedVersion) DeviceProbe.INSTANCE.getAppVersion(c)).packedValue);
        final long lastAppVersion = preferences.getLong("last_app_version", -1L);
        final long attributionTime = System.currentTimeMillis();
        // Defaults to now, so the first save stores equal first and last attribution times, while
        // later saves keep the original first time.
        final long firstAttribution = preferences.getLong("first_attribution_at", attributionTime);

        String samplingConfigJson;
        try {
            // A serialization failure stores an empty string, which load turns back into a default
            // SamplingConfig.
            samplingConfigJson = samplingConfig.toJSON(new DateFormatter()).toString();
        } catch (JSONException e) {
            samplingConfigJson = "";
        }

        // clear() runs before the puts, so any optional key from a previous save that is null now,
        // such as an old source_id, is removed rather than left stale.
        SharedPreferences.Editor editor = preferences.edit()
                .clear()
                .putInt("version", 7)
                .putBoolean("is_create_finished", true)
                .putString("user_id", attribution.getUserId().toString())
                .putString("install_id", attribution.getInstallId().toString())
                .putString("user_type", attribution.getUserType())
                .putInt("campaign_id", attribution.getCampaign().getId())
                .putString("campaign_name", attribution.getCampaign().getName())
                .putString("campaign_type", attribution.getCampaign().getType())
                .putBoolean("campaign_organic", attribution.getCampaign().isOrganic())
                .putString("type", attribution.getType())
                .putInt("channel_id", attribution.getChannel().getId())
                .putString("channel_name", attribution.getChannel().getName())
                .putBoolean("channel_incent", attribution.getChannel().isIncent())
                .putInt("network_id", attribution.getNetwork().getId())
                .putString("network_name", attribution.getNetwork().getName())
                .putLong("created_at", attribution.getCreatedAt().getTime())
                .putLong("first_attribution_at", firstAttribution)
                .putLong("last_attribution_at", attributionTime)
                .putLong("last_open_at", attributionTime)
                .putInt("test_group", testGroup == null ? -1 : testGroup)
                .putString("sdk_config", samplingConfigJson);
        // Optional strings are skipped when null, so their keys stay absent after clear().
        if (attribution.getSourceId() != null) {
            editor.putString("source_id", attribution.getSourceId());
        }
        if (attribution.getSourceBundleId() != null) {
            editor.putString("source_bundle_id", attribution.getSourceBundleId());
        }
        if (attribution.getSourcePlacement() != null) {
            editor.putString("source_placement", attribution.getSourcePlacement());
        }
        if (attribution.getAdsetId() != null) {
            editor.putString("adset_id", attribution.getAdsetId());
        }
        // The four recruiter fields are written together; load rebuilds the recruiter only when
        // the advertiser id is non-empty.
        if (attribution.getRecruiter() != null) {
            editor.putString("recruiter_advertiser_id", attribution.getRecruiter().getAdvertiserId())
                    .putString("recruiter_user_id", attribution.getRecruiter().getUserId())
                    .putString("recruiter_package_id", attribution.getRecruiter().getPackageId())
                    .putString("recruiter_platform", attribution.getRecruiter().getPlatform());
        }
        if (installAppVersion != -1L) {
            editor.putLong("install_app_version", installAppVersion);
        }
        // This method never gives last_app_version a new value; it only keeps one that is already
        // stored.
        if (lastAppVersion != -1L) {
            editor.putLong("last_app_version", lastAppVersion);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after save sees the new values.
        editor.apply();
    }

    public enum TrackingStatus {
        INSTALLED_APP,
        UPDATED_APP,
        NO_CHANGE
    }

    // Holds the install app version, the last app version and the kind of version change.
    @SuppressWarnings("WeakerAccess")
    public static class VersionInfo {
        public final long installAppVersion;
        public final long lastAppVersion;
        public final TrackingStatus change;

        public VersionInfo(long installAppVersion, long lastAppVersion, TrackingStatus change) {
            this.installAppVersion = installAppVersion;
            this.lastAppVersion = lastAppVersion;
            this.change = change;
        }
    }

    /**
     * Returns null when no user id is stored or the schema version is not 7, so data in other
     * layouts is ignored instead of misread.
     */
    public static ValidatedAttribution load(Context c) {
        SharedPreferences p = c.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE);

        String userId = p.getString("user_id", "");
        int version = p.getInt("version", 0);

        if (StringUtils.isEmpty(userId) || version != 7) {
            return null;
        }

        String installId = p.getString("install_id", "");
        String userType = p.getString("user_type", "");
        int campaignId = p.getInt("campaign_id", 0);
        String campaignName = p.getString("campaign_name", "");
        String campaignType = p.getString("campaign_type", "");
        boolean campaignOrganic = p.getBoolean("campaign_organic", false);
        // Read with a null default and turned into an empty string below, so a missing type loads
        // as "".
        String attributionType = p.getString("type", null);
        int channelId = p.getInt("channel_id", 0);
        String channelName = p.getString("channel_name", "");
        boolean channelIncent = p.getBoolean("channel_incent", false);
        int networkId = p.getInt("network_id", 0);
        String networkName = p.getString("network_name", "");
        String sourceId = p.getString("source_id", null);
        String sourceBundleId = p.getString("source_bundle_id", null);
        String sourcePlacement = p.getString("source_placement", null);
        String adsetId = p.getString("adset_id", null);
        String recruiteradvertiserId = p.getString("recruiter_advertiser_id", null);
        // Unlike the advertiser id, these default to empty strings, since the recruiter object is
        // built only when the advertiser id is present.
        String recruiterUserId = p.getString("recruiter_user_id", "");
        String recruiterPackageId = p.getString("recruiter_package_id", "");
        String recruiterPlatform = p.getString("recruiter_platform", "");
        // A missing creation time falls back to the current time.
        long createdAt = p.getLong("created_at", System.currentTimeMillis());

        String sdkConfigJson = p.getString("sdk_config", "");
        SamplingConfig sdkConfig = null;
        try {
            // An empty sdk_config and an unparseable one both yield a default SamplingConfig
            // rather than failing the load.
            if (sdkConfigJson.isEmpty()) {
                sdkConfig = new SamplingConfig();
            } else {
                sdkConfig = new SamplingConfig(new JSONObject(sdkConfigJson));
            }
        } catch (JSONException e) {
            sdkConfig = new SamplingConfig();
        }

        // UUID.fromString throws IllegalArgumentException on a malformed string, so a stored user
        // or install id that is not a UUID, including an empty install_id, makes load throw
        // instead of returning null.
        AttributionData attribution = new AttributionData(
                UUID.fromString(userId),
                UUID.fromString(installId),
                userType,
                new AttributionData.CampaignData(
                        campaignId,
                        campaignName,
                        campaignType,
                        campaignOrganic
                ),
                attributionType == null ? "" : attributionType,
                new AttributionData.ChannelData(
                        channelId,
                        channelName,
                        channelIncent
                ),
                new AttributionData.NetworkData(
                        networkId,
                        networkName
                ),
                StringUtils.isEmpty(sourceId) ? null : sourceId,
                StringUtils.isEmpty(sourceBundleId) ? null : sourceBundleId,
                StringUtils.isEmpty(sourcePlacement) ? null : sourcePlacement,
                StringUtils.isEmpty(adsetId) ? null : adsetId,
                StringUtils.isEmpty(recruiteradvertiserId) ? null : new AttributionData.RecruiterData(
                        recruiteradvertiserId,
                        recruiterUserId,
                        recruiterPackageId,
                        recruiterPlatform
                ),
                new Date(createdAt)
        );
        // -1 is the stored marker for no group and maps back to null; for example, a saved test
        // group of 3 loads as 3 and a null one loads as null.
        Integer testGroup = (p.getInt("test_group", -1) == -1) ? null : p.getInt("test_group", -1);
        return new ValidatedAttribution(attribution, null, testGroup, sdkConfig, false);
    }
}
