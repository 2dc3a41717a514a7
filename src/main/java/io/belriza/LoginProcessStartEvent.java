/*
 * Builds a LOGIN_PROCESS_START user event that needs no fields. The optional dimension setters,
 * build and validate all delegate to one UserEventBuilder, and setters return this so calls can be
 * chained.
 */
package io.belriza;

import androidx.annotation.NonNull;

public class LoginProcessStartEvent implements HasCustomDimensions {
	private final UserEventBuilder baseEvent;
	/**
	 * Takes no arguments, so the three custom dimensions are the only data this event can gain.
	 */
	public LoginProcessStartEvent() {
		baseEvent = new UserEventBuilder(UserEvent.LOGIN_PROCESS_START, null, null, null, 0.0, null, null, null);
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}
	@Override
	public LoginProcessStartEvent setDimension1(@NonNull String val) {
		baseEvent.setDimension1(val);
		return this;
	}

	@Override
	public LoginProcessStartEvent setDimension2(@NonNull String val) {
		baseEvent.setDimension2(val);
		return this;
	}

	@Override
	public LoginProcessStartEvent setDimension3(@NonNull String val) {
		baseEvent.setDimension3(val);
		return this;
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
