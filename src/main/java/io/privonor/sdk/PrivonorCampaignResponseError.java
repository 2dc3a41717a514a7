package io.privonor.sdk;

/**
 * The reason a request failed, handed to its listener.
 */
public class PrivonorCampaignResponseError {
    public final PrivonorException exception;

    public PrivonorCampaignResponseError(PrivonorException exception) {
        this.exception = exception;
    }
}
