package io.privonor.sdk;

import io.privonor.core.net.Marker;

/**
 * Told how many bytes of a download have arrived, and of how many (-1 when unknown).
 */
public interface ProgressListener extends Marker {
    void onProgress(int done, int total);
}
