/*
 * Only logs the outcome of a network request under the "PrivonorSentry" tag: a debug line on
 * success, and an error with the exception on failure.
 */
package io.privonor.core.net;

import android.util.Log;

public class NetworkCallback implements Callback2 {
    public NetworkCallback(int maxRetries) {
    }

    @Override
    public void onSuccess(HttpResult result) {
        Log.d("PrivonorSentry", "Network request completed successfully");
    }

    @Override
    public void onError(Exception e) {
        Log.e("PrivonorSentry", "Network Request onError", e);
    }
}
