/*
 * Wraps an AppPayload with the has_data flag from DataResponse; building it through this
 * constructor leaves the inherited form null.
 */
package com.talletec.featurepoints.data.network.responses;

import com.talletec.featurepoints.data.network.models.AppPayload;

public class AppPayloadResponse extends DataResponse {
    private final AppPayload data;

    public AppPayloadResponse(int has_data ,AppPayload data) {
        super(has_data);
        this.data = data;
    }

    public AppPayload getData() {
        return data;
    }

}
