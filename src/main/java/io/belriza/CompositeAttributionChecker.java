/*
 * Combines several re-attribution policies into one: each child is asked in array order and its
 * decision is folded into a running AttributionDecision, which starts as NONE, so an empty child
 * list returns NONE.
 */
package io.belriza;

public class CompositeAttributionChecker implements ReAttributionPolicy {
    public final ReAttributionPolicy[] children;

    public CompositeAttributionChecker(ReAttributionPolicy... children) {
        this.children = children;
    }

    @Override
    public AttributionDecision needsReAttribution(AttributionHistory history) {
        AttributionDecision aggregated = AttributionDecision.NONE;
        for (ReAttributionPolicy child : children) {
            AttributionDecision decision = child.needsReAttribution(history);
            // The timeout takes the maximum and fetching is true if any child fetches. Refresh is
            // the AND of the running value and each child's value. Once something fetches,
            // retargeting stays true only while every later fetching child also retargets; for
            // example, fetching children with retargeting true then false yield false.
            aggregated = new AttributionDecision(
                    Math.max(aggregated.claimsTimeout, decision.claimsTimeout),
                    aggregated.shouldFetchAttribution ? aggregated.isRetargetingAttribution && (!decision.shouldFetchAttribution || decision.isRetargetingAttribution) : decision.isRetargetingAttribution,
                    aggregated.isRefresh && decision.isRefresh,
                    aggregated.shouldFetchAttribution || decision.shouldFetchAttribution);
        }
        return aggregated;
    }
}
