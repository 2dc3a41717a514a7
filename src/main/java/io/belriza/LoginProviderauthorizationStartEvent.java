/*
 * Builds a LOGIN_PROVIDERAUTHORIZATION_START user event tagged with the login provider's name. The
 * class owns one UserEventBuilder and passes every setter, build and validate call to it, and
 * setters return this for chaining.
 */
package io.belriza;

import androidx.annotation.NonNull;

public class LoginProviderauthorizationStartEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	/**
	 * The provider name must be given at construction, so no event from this class lacks the
	 * PROVIDER_NAME dimension.
	 */
	public LoginProviderauthorizationStartEvent(@NonNull String provider_name) {
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROVIDERAUTHORIZATION_START, null, null, null, 0.0, null, null, null);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public LoginProviderauthorizationStartEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public LoginProviderauthorizationStartEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public LoginProviderauthorizationStartEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
