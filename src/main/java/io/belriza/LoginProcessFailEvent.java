package io.belriza;

import androidx.annotation.NonNull;

/**
 * Login failure event, with an optional duration. The no-argument form leaves the value unset.
 */
public class LoginProcessFailEvent implements HasCustomDimensions  {
	private final UserEventBuilder baseEvent;

	public LoginProcessFailEvent() {
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROCESS_FAIL);
	}

	/**
	 * @param value - Time measurement value. If time = 50 minutes use 50.
	 * @param unit  - Time measurement unit. If time = 50 minutes use MINUTES.
	 */
	public LoginProcessFailEvent(double value, @NonNull TimeUnitGroup unit) {
		// Starts from a zero value, then replaces it with the measured time in the caller's unit.
		// For example, 50 with MINUTES is stored as value 50 with unit MINUTES.
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROCESS_FAIL, null, null, null, 0.0, null, null, null);
		baseEvent.setValue(value, unit.toUnit());
	}

	/**
	 * @param milliseconds - Time measured between two events in milliseconds.
	 */
	public LoginProcessFailEvent setMilliseconds(double milliseconds) {
		// Overwrites any value given in the constructor. The last time setter called wins.
		baseEvent.setMilliseconds(milliseconds);
		return this;
	}

	/**
	 * @param seconds - Time measured between two events in seconds.
	 */
	public LoginProcessFailEvent setSeconds(double seconds) {
		// Also replaces an earlier value, so calling setMilliseconds and then setSeconds keeps
		// only the seconds.
		baseEvent.setSeconds(seconds);
		return this;
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public LoginProcessFailEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public LoginProcessFailEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public LoginProcessFailEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
