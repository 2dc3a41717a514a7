/*
 * Predefined session event for an app update. It carries the session ID and previous version code
 * as dimensions and a value in milliseconds, and the builder filled in the constructor does the
 * building and validation.
 */
package io.belriza;

import java.util.Date;

public class SessionAppUpdateEvent implements PredefinedUserEvent {

	public final UserEventBuilder baseEvent;

	public SessionAppUpdateEvent(String sessionId, String previousVersionCode,
								 double value, Date timestamp) {
		baseEvent = new UserEventBuilder(UserEvent.SESSION_APP_UPDATE, null, null, null, 0, null, null, timestamp);
		baseEvent.setDimension(EventParam.SESSION_ID, sessionId);
		baseEvent.setDimension(EventParam.PREVIOUS_APP_VERSION_CODE, previousVersionCode);
		baseEvent.setValue(value, Unit.MILLISECONDS);
	}

	@Override
	public PublishableUserEvent build() {
		return baseEvent.build();
	}

	@Override
	public void validate() throws InvalidFieldException {
		baseEvent.validate();
	}
}
