package io.belriza;

import androidx.annotation.NonNull;

/**
 * Provider authorization failure event. The provider name is required, and a duration can be
 * added.
 */
public class LoginProviderauthorizationFailEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	public LoginProviderauthorizationFailEvent(@NonNull String provider_name) {
		// Short builder form. No time value is set unless a setter is called later.
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROVIDERAUTHORIZATION_FAIL);
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
	}

	/**
	 * @param provider_name - Name of the login provider.
	 * @param value         - Time measurement value. If time = 50 minutes use 50.
	 * @param unit          - Time measurement unit. If time = 50 minutes use MINUTES.
	 */
	public LoginProviderauthorizationFailEvent(@NonNull String provider_name, double value, @NonNull TimeUnitGroup unit) {
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROVIDERAUTHORIZATION_FAIL, null, null, null, 0.0, null, null, null);
		// The dimension is set before the value; the two are independent fields of the same
		// builder.
		baseEvent.setDimension(EventParam.PROVIDER_NAME, provider_name);
		// For example, 3 with SECONDS stores value 3 in seconds. Later time setters overwrite it.
		baseEvent.setValue(value, unit.toUnit());
	}

	/**
	 * @param milliseconds - Time measured between two events in milliseconds.
	 */
	public LoginProviderauthorizationFailEvent setMilliseconds(double milliseconds) {
		// Replaces a value from the constructor, so only the last call counts.
		baseEvent.setMilliseconds(milliseconds);
		return this;
	}

	/**
	 * @param seconds - Time measured between two events in seconds.
	 */
	public LoginProviderauthorizationFailEvent setSeconds(double seconds) {
		baseEvent.setSeconds(seconds);
		return this;
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public LoginProviderauthorizationFailEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public LoginProviderauthorizationFailEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public LoginProviderauthorizationFailEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
