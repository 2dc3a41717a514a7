package io.privonor.sdk;

import org.json.JSONObject;

/**
 * Receives the server's payout answer, or the error.
 */
public interface PrivonorPayoutListener {
    void onPayout(JSONObject payout);

    void onPayoutError(PrivonorPayoutError error);
}
