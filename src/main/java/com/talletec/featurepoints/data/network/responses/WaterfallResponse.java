/*
 * Pairs a WaterfallPayload with the has_data flag from DataResponse; this constructor leaves the
 * inherited form null.
 */
package com.talletec.featurepoints.data.network.responses;

import com.talletec.featurepoints.data.network.models.WaterfallPayload;

public class WaterfallResponse extends DataResponse {
    private final WaterfallPayload data;

    public WaterfallResponse(int has_data, WaterfallPayload data) {
        super(has_data);
        this.data = data;
    }

    public WaterfallPayload getData() {
        return data;
    }

}
