/*
 * Decides from an attribution history whether a new attribution counts as retargeting, using
 * configurable hour and day windows.
 */
package io.belriza;

public class ReAttributionConfig implements ReAttributionPolicy {
    public long reAttributionHours = 48;
    public long reAttributionDays = 14;
    public long reFetchReAttributionDelaySeconds = 5;

    public long getReFetchReAttributionDelaySeconds() {
        return reFetchReAttributionDelaySeconds;
    }

    @Override
    public AttributionDecision needsReAttribution(AttributionHistory history) {
        if (history == null) {
            return AttributionDecision.DEFAULT;
        }

        final long now = System.currentTimeMillis();

        // Both flags are true while now is still inside its window. With the 48-hour default, a
        // last open 50 hours ago makes hoursPassed false, so the result is RETARGETING.
        final boolean hoursPassed = now < history.getLastOpenAt() + reAttributionHours * 60 * 60 * 1000;
        final boolean daysPassed = now < history.getLastAttributionAt() + reAttributionDays * 24 * 60 * 60 * 1000;

        return hoursPassed && daysPassed ? AttributionDecision.NONE : AttributionDecision.RETARGETING;
    }

    public void setReFetchReAttributionDelaySeconds(long reFetchReAttributionDelaySeconds) {
        this.reFetchReAttributionDelaySeconds = reFetchReAttributionDelaySeconds;
    }
}
