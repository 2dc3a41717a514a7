package io.belriza;

/** Asks for a retargeting attribution when the launch intent carries retargeting parameters. */
public class ReAttributionChecker implements ReAttributionPolicy {
    public final DeepLinkPromise intentAttribution;

    public ReAttributionChecker(DeepLinkPromise intentAttribution) {
        this.intentAttribution = intentAttribution;
    }

    @Override
    public AttributionDecision needsReAttribution(AttributionHistory history) {
        return intentAttribution == null ? AttributionDecision.NONE : AttributionDecision.RETARGETING;
    }
}
