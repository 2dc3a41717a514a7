package io.belriza;

/** Where a claim comes from, and the metric that times fetching it. */
public enum ClaimSource {
    IP(new Metric("IpClaimDuration", MetricUnit.MILLISECONDS));

    private final Metric claimDurationMetric;

    ClaimSource(Metric claimDurationMetric) {
        this.claimDurationMetric = claimDurationMetric;
    }

    public Metric getClaimDurationMetric() {
        return claimDurationMetric;
    }
}
