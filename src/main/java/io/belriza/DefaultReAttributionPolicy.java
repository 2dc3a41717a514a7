/*
 * Decides re-attribution from history timestamps: no history gives DEFAULT, a gap above 900000
 * between last and first attribution gives NONE, and anything else gives DEFAULT.
 */
package io.belriza;

import androidx.annotation.Nullable;

public class DefaultReAttributionPolicy
	implements ReAttributionPolicy
{

	@Override
	public AttributionDecision needsReAttribution(@Nullable AttributionHistory history) {
		if (history == null) {
			return AttributionDecision.DEFAULT;
		} else if (history.getLastAttributionAt() - history.getFirstAttributionAt() > 900000L) { // 15 minutes
			return AttributionDecision.NONE;
		} else {
			return AttributionDecision.DEFAULT;
		}
	}
}
