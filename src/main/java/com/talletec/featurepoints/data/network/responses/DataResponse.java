/*
 * Holds the server's integer has_data flag beside the inherited form and exposes it as a boolean.
 */
package com.talletec.featurepoints.data.network.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talletec.featurepoints.data.network.models.Form;

public class DataResponse extends ErrorResponse {
    @Expose(deserialize = false)
    @SerializedName("has_data")
    private final int hasData;

    DataResponse(int has_data) {
        super(null);
        this.hasData = has_data;
    }

    DataResponse(int has_data, Form form) {
        super(form);
        this.hasData = has_data;
    }

    public boolean hasData() {
        // Only the value 1 means data is present; 0, 2 or any other number gives false.
        return (hasData == 1);
    }

}
