package io.privonor.sdk;

/**
 * Receives the partner app campaigns, or the error.
 */
public interface PrivonorCampaignListener {
    void onCampaignsReceived(PrivonorCampaignResponse response);

    void onCampaignsReceivedError(PrivonorCampaignResponseError error);
}
