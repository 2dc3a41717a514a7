/*
 * Decides, from an attribution history that may be null, whether to attribute again.
 */
package io.belriza;

import androidx.annotation.Nullable;

public interface ReAttributionPolicy {
    AttributionDecision needsReAttribution(@Nullable AttributionHistory history);
}
