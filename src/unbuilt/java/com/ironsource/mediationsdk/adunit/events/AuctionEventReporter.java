/*
 * Auction-stage reporter: each method builds the payload for one auction-related event and sends
 * it through the parent AdUnitEventReporter with the current time. Every event it sends has a code
 * only in the mediation column of both tables, so a parent in PROVIDER mode drops all of them.
 */
package com.ironsource.mediationsdk.adunit.events;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Report class which logs relevant events based on auction request or finished
 */
public final class AuctionEventReporter extends BaseEventReporter {
    
    public AuctionEventReporter(AdUnitEventReporter parent) {
        super(parent);
    }

    public final void reportAuctionRequest() {
        reportEvent(AdUnitEvent.AUCTION_REQUEST);
    }

    public final void reportAuctionSuccess(long duration) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        reportEventWithData(AdUnitEvent.AUCTION_SUCCESS, data);
    }

    /**
     * errorCode is always sent; reason is left out when null or empty.
     */
    public final void reportAuctionFailed(long duration, int errorCode, String reason) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        data.put("errorCode", errorCode);
        if (!TextUtils.isEmpty(reason)) {
            data.put("reason", reason);
        }
        reportEventWithData(AdUnitEvent.AUCTION_FAILED, data);
    }
    
    /**
     * The request string goes under the generic key ext1; reportWaterfallResult puts the result
     * under the same key.
     */
    public final void reportWaterfallRequest(String request) {
        Map<String, Object> data = new HashMap<>();
        data.put("ext1", request);
        reportEventWithData(AdUnitEvent.AUCTION_REQUEST_WATERFALL, data);
    }

    public final void reportWaterfallResult(String result) {
        Map<String, Object> data = new HashMap<>();
        data.put("ext1", result);
        reportEventWithData(AdUnitEvent.AUCTION_RESULT_WATERFALL, data);
    }

    public final void reportUnitCapped(String auctionId) {
        Map<String, Object> data = new HashMap<>();
        data.put("auctionId", auctionId);
        reportEventWithData(AdUnitEvent.AD_UNIT_CAPPED, data);
    }
}
