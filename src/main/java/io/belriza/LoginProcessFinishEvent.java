package io.belriza;

import androidx.annotation.NonNull;

/**
 * Login completion event, with the same duration handling as the failure event.
 */
public class LoginProcessFinishEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;

	public LoginProcessFinishEvent() {
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROCESS_FINISH);
	}

	/**
	 * @param value - Time measurement value. If time = 50 minutes use 50.
	 * @param unit  - Time measurement unit. If time = 50 minutes use MINUTES.
	 */
	public LoginProcessFinishEvent(double value, @NonNull TimeUnitGroup unit) {
		// Zero-valued base that setValue overwrites at once. For example, 2 with SECONDS gives
		// value 2 in seconds.
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROCESS_FINISH, null, null, null, 0.0, null, null, null);
		baseEvent.setValue(value, unit.toUnit());
	}

	/**
	 * @param milliseconds - Time measured between two events in milliseconds.
	 */
	public LoginProcessFinishEvent setMilliseconds(double milliseconds) {
		// Replaces any value set before. Only one time value is kept per event.
		baseEvent.setMilliseconds(milliseconds);
		return this;
	}

	/**
	 * @param seconds - Time measured between two events in seconds.
	 */
	public LoginProcessFinishEvent setSeconds(double seconds) {
		// A later call to setMilliseconds would replace this value again.
		baseEvent.setSeconds(seconds);
		return this;
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public LoginProcessFinishEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public LoginProcessFinishEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public LoginProcessFinishEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
