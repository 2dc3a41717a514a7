/*
 * Keeps a single object in connector, and its type depends on the constructor used. logEvent
 * forwards each event to an AnalyticsConnector under the origin "clx", so it works only on
 * instances built with the AnalyticsConnector constructor. The other constructors store a
 * LoggerProvider, a HashMap, a Field or a scribe client, and logEvent's cast fails on those.
 */
package app.services;

import TR.ixtero.ContextHolder;
import TR.rentarex.EventRequest;
import TR.rentarex.OfferRequest;
import TR.evtelin.LoggerProvider;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.twitter.sdk.android.core.internal.scribe.DefaultScribeClient;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AnalyticsLogger implements AnalyticsEventLogger {
    public Object connector;

    public AnalyticsLogger(OfferRequest offerRequest, ContextHolder contextHolder) {
        this.connector = new LoggerProvider(new EventRequest(contextHolder), offerRequest, contextHolder);
    }

    @Override // com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
    public void logEvent(String str, Bundle bundle) {
        ((AnalyticsConnector) this.connector).logEvent("clx", str, bundle);
    }

    /**
     * For example, kind 5 gets an empty HashMap, while kind 7 leaves connector null.
     */
    public AnalyticsLogger(int i) {
        // Kinds 3, 7 and 8 hold no map
        if (i != 3 && i != 7 && i != 8) {
            this.connector = new HashMap();
        }
    }

    public AnalyticsLogger(AnalyticsConnector analyticsConnector) {
        this.connector = analyticsConnector;
    }

    public AnalyticsLogger(Field field) {
        this.connector = field;
    }

    public AnalyticsLogger(DefaultScribeClient defaultScribeClient) {
        this.connector = defaultScribeClient;
    }
}
