package io.belriza;

import androidx.annotation.NonNull;

/**
 * Provider authorization completion event. The provider name is required, and a duration can be
 * added.
 */
public class LoginProviderauthorizationFinishEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	public LoginProviderauthorizationFinishEvent(@NonNull String provider_name) {
		// Without the time arguments, the event carries only the provider dimension.
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROVIDERAUTHORIZATION_FINISH);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
	}

	/**
	 * @param provider_name - Name of the login provider.
	 * @param value         - Time measurement value. If time = 50 minutes use 50.
	 * @param unit          - Time measurement unit. If time = 50 minutes use MINUTES.
	 */
	public LoginProviderauthorizationFinishEvent(@NonNull String provider_name, double value, @NonNull TimeUnitGroup unit) {
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROVIDERAUTHORIZATION_FINISH, null, null, null, 0.0, null, null, null);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
		// For example, 50 with MINUTES gives value 50 in minutes. Later time setters overwrite it.
		baseEvent.setValue(value, unit.toUnit());
	}

	/**
	 * @param milliseconds - Time measured between two events in milliseconds.
	 */
	public LoginProviderauthorizationFinishEvent setMilliseconds(double milliseconds) {
		// The last time setter called decides the value that is sent.
		baseEvent.setMilliseconds(milliseconds);
		return this;
	}

	/**
	 * @param seconds - Time measured between two events in seconds.
	 */
	public LoginProviderauthorizationFinishEvent setSeconds(double seconds) {
		baseEvent.setSeconds(seconds);
		return this;
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public LoginProviderauthorizationFinishEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public LoginProviderauthorizationFinishEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public LoginProviderauthorizationFinishEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
