/*
 * Builds a LOGIN_LOGINMETHOD_SELECT user event that carries the login provider name as a
 * dimension. Each setter forwards to the one wrapped UserEventBuilder and returns this so calls
 * chain, and build and validate delegate to that same builder.
 */
package io.belriza;

import androidx.annotation.NonNull;

public class LoginLoginmethodSelectEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	/**
	 * The provider name is required here, so every event built by this class has the PROVIDER_NAME
	 * dimension set.
	 */
	public LoginLoginmethodSelectEvent(@NonNull String provider_name) {
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_LOGINMETHOD_SELECT, null, null, null, 0.0, null, null, null);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public LoginLoginmethodSelectEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public LoginLoginmethodSelectEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public LoginLoginmethodSelectEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
