package io.belriza;

import java.util.Date;

public class SessionAppUpdateEvent implements PredefinedUserEvent {

	public final UserEventBuilder e;

	public SessionAppUpdateEvent(String sessionId, String previousVersionCode,
								 double value, Date timestamp) {
		// Session id and previous version code go in as dimensions.
		e = new UserEventBuilder(UserEvent.SESSION_APP_UPDATE, null, null, null, 0, null, null, timestamp);
		e.setDimension(EventParam.SESSION_ID, sessionId);
		e.setDimension(EventParam.PREVIOUS_APP_VERSION_CODE, previousVersionCode);
		// The value is tagged as milliseconds.
		e.setValue(value, Unit.MILLISECONDS);
	}

	@Override
	public PublishableUserEvent build() {
		return e.build();
	}

	@Override
	public void validate() throws InvalidFieldException {
		e.validate();
	}
}
