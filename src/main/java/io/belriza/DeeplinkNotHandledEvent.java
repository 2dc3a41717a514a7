/*
 * Predefined event recording that a session's deeplink was not handled: the constructor fills a
 * UserEventBuilder with the session ID and URL, and build and validate delegate to it.
 */
package io.belriza;

import java.util.Date;

public class DeeplinkNotHandledEvent implements PredefinedUserEvent {

	public final UserEventBuilder baseEvent;

	public DeeplinkNotHandledEvent(String sessionId, String url, Date timestamp) {
		baseEvent = new UserEventBuilder(UserEvent.SESSION_DEEPLINK_NOTHANDLED, null, null, null, 0, null, null, timestamp);
		baseEvent.setDimension(EventParam.SESSION_ID, sessionId);
		baseEvent.setDimension(EventParam.URL, url);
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
