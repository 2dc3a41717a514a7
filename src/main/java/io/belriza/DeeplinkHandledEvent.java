package io.belriza;

import java.util.Date;

public class DeeplinkHandledEvent implements PredefinedUserEvent {
	public final UserEventBuilder e;

	public DeeplinkHandledEvent(String sessionId, String url, Date timestamp) {
		// Only the event type and timestamp are set here; session id and URL go in as dimensions.
		e = new UserEventBuilder(UserEvent.SESSION_DEEPLINK_HANDLED, null, null, null, 0, null, null, timestamp);
		e.setDimension(EventParam.SESSION_ID, sessionId);
		e.setDimension(EventParam.URL, url);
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
