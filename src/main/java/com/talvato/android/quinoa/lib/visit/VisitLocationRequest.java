package com.talvato.android.quinoa.lib.visit;

/**
 * The location pulls of a visit: how often, how long each request lasts and its location interval.
 */
public class VisitLocationRequest {
    private final long intervalMs;
    private final long locRequestExpirationMs;
    private final long locRequestIntervalMs;
    private final DetectType detectType;
    private final VisitType visitType;

    public VisitLocationRequest(long intervalMs, long locRequestExpirationMs, long locRequestIntervalMs,
                                DetectType detectType, VisitType visitType) {
        this.intervalMs = intervalMs;
        this.locRequestExpirationMs = locRequestExpirationMs;
        this.locRequestIntervalMs = locRequestIntervalMs;
        this.detectType = detectType;
        this.visitType = visitType;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public long getLocRequestExpirationMs() {
        return locRequestExpirationMs;
    }

    public long getLocRequestIntervalMs() {
        return locRequestIntervalMs;
    }

    public DetectType getDetectType() {
        return detectType;
    }

    public VisitType getVisitType() {
        return visitType;
    }
}
