package io.belriza;

/** Times (millis) of the first and last attribution and of the last app open. */
public class AttributionHistory {
    private final long firstAttributionAt;
    private final long lastAttributionAt;
    private final long lastOpenAt;

    public AttributionHistory(long firstAttributionAt, long lastAttributionAt, long lastOpenAt) {
        this.firstAttributionAt = firstAttributionAt;
        this.lastAttributionAt = lastAttributionAt;
        this.lastOpenAt = lastOpenAt;
    }

    public long getFirstAttributionAt() {
        return firstAttributionAt;
    }

    public long getLastAttributionAt() {
        return lastAttributionAt;
    }

    public long getLastOpenAt() {
        return lastOpenAt;
    }
}
