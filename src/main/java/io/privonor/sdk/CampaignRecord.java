package io.privonor.sdk;

/**
 * A partner app campaign the user was offered, kept to track the app's use.
 */
public class CampaignRecord {
    public final String packageName;
    public final String creativeSetUuid;
    public final long offeredAt;

    public CampaignRecord(String packageName, String creativeSetUuid, long offeredAt) {
        this.packageName = packageName;
        this.creativeSetUuid = creativeSetUuid;
        this.offeredAt = offeredAt;
    }
}
