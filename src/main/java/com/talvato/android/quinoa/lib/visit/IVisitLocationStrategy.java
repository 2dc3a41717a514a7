package com.talvato.android.quinoa.lib.visit;

/**
 * How the visit detector has its locations pulled: on alarms or as jobs.
 */
public interface IVisitLocationStrategy {
    void restartPeriodicUpdates(VisitLocationRequest visitLocationRequest);

    void requestSingleImmediateUpdate(long locRequestExpirationMs, long locRequestIntervalMs, DetectType detectType,
                                      VisitType visitType);

    void cancelAllPendingUpdates();
}
