package io.privonor.sdk;

import java.util.Date;

/**
 * A time-limited reward boost announced with the partner apps.
 */
public class PrivonorPromoEvent {
    public final double boostFactor;
    public final Date start;
    public final Date stop;

    public PrivonorPromoEvent(double boostFactor, Date start, Date stop) {
        this.boostFactor = boostFactor;
        this.start = start;
        this.stop = stop;
    }
}
