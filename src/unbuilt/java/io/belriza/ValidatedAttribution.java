package io.belriza;

import androidx.annotation.Nullable;

/**
 * Result of validating an attribution; it counts as valid only when retargeting parameters are
 * present, whatever the attempt, error or cache flag say.
 */
public class ValidatedAttribution implements PreliminaryRetargetingParameters.ValidateResult {
	public final AttributionResponse attribution;
	public final @Nullable RetargetingParameters parameters;
	public final @Nullable Integer attempt;
	public final @Nullable SamplingConfig error;
	public final boolean fromCache;

	public ValidatedAttribution(
		AttributionResponse attribution,
		@Nullable RetargetingParameters parameters,
		@Nullable Integer attempt,
		@Nullable SamplingConfig error,
		boolean fromCache
	) {
		this.attribution = attribution;
		this.parameters = parameters;
		this.attempt = attempt;
		this.error = error;
		this.fromCache = fromCache;
	}

	@Override
	public AttributionResponse attributionResponse() {
		return attribution;
	}

	@Override
	public boolean isValid() {
		// A null parameters field is the only thing that marks the result invalid.
		return parameters != null;
	}

	@Override
	public @Nullable RetargetingParameters validParameters() {
		return parameters;
	}
}
