package io.privonor.sdk;

import org.json.JSONObject;

/**
 * Receives the server's rewards answer for the current user, or the error.
 */
public interface PrivonorRewardListener {
    void onUserReceivesReward(JSONObject rewards);

    void onUserReceivesRewardError(PrivonorRewardResponseError error);
}
