package io.belriza;

import java.util.Date;

public class DeeplinkNotHandledEvent implements PredefinedUserEvent {

	public final UserEventBuilder e;

	public DeeplinkNotHandledEvent(String sessionId, String url, Date timestamp) {
		// Same as the handled event, but recorded under the not-handled event type.
		e = new UserEventBuilder(UserEvent.SESSION_DEEPLINK_NOTHANDLED, null, null, null, 0, null, null, timestamp);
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
