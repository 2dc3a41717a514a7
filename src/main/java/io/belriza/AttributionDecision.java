/*
 * Fixed presets of attribution fetch settings, each with a claimsTimeout of 750. NONE is the only
 * preset that skips fetching. DEFAULT and RECONNECT hold equal values but are separate objects,
 * and with no equals override they differ only by identity.
 */
package io.belriza;

/** How an attribution is fetched: the wait for claims, retargeting, refresh, and whether to fetch at all. */
public class AttributionDecision {
    public static final AttributionDecision NONE = new AttributionDecision(750L, false, false, false);
    public static final AttributionDecision DEFAULT = new AttributionDecision(750L, false, false, true);
    public static final AttributionDecision RETARGETING = new AttributionDecision(750L, true, false, true);
    public static final AttributionDecision RECONNECT = new AttributionDecision(750L, false, false, true);
    /**
     * The only preset with isRefresh set.
     */
    public static final AttributionDecision RETARGETING_REFRESH = new AttributionDecision(750L, true, true, true);

    public final long claimsTimeout;
    public final boolean isRetargetingAttribution;
    public final boolean isRefresh;
    public final boolean shouldFetchAttribution;

    public AttributionDecision(long claimsTimeout, boolean isRetargetingAttribution, boolean isRefresh, boolean shouldFetchAttribution) {
        this.claimsTimeout = claimsTimeout;
        this.isRetargetingAttribution = isRetargetingAttribution;
        this.isRefresh = isRefresh;
        this.shouldFetchAttribution = shouldFetchAttribution;
    }
}
