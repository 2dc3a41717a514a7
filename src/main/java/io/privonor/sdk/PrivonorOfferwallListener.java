package io.privonor.sdk;

/**
 * Told when the offerwall screen opens and closes, with its placement.
 */
public interface PrivonorOfferwallListener {
    void onOfferwallOpened(String placement);

    void onOfferwallClosed(String placement);
}
