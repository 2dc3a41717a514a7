package io.belriza;

import androidx.annotation.Nullable;

/**
 * Result of validating an attribution; it counts as valid only when retargeting parameters are
 * present, whatever the test group, SDK config or cache flag say.
 */
public class ValidatedAttribution implements PreliminaryRetargetingParameters.ValidateResult {
	public final AttributionResponse attribution;
	public final @Nullable RetargetingParameters parameters;
	public final @Nullable Integer testGroup;
	public final @Nullable SamplingConfig sdkConfig;
	public final boolean fromCache;

	public ValidatedAttribution(
		AttributionResponse attribution,
		@Nullable RetargetingParameters parameters,
		@Nullable Integer testGroup,
		@Nullable SamplingConfig sdkConfig,
		boolean fromCache
	) {
		this.attribution = attribution;
		this.parameters = parameters;
		this.testGroup = testGroup;
		this.sdkConfig = sdkConfig;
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
