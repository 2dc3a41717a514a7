/*
 * Builds the predefined session-start user event, tagged with the session id as a dimension and
 * carrying no value; build and validate delegate to the wrapped builder.
 */
package io.belriza;

import java.util.Date;

public class SessionStartEvent implements PredefinedUserEvent {

    public final UserEventBuilder event;

    public SessionStartEvent(String sessionId, Date eventTime) {
        UserEventBuilder builder = new UserEventBuilder(UserEvent.SESSION_TRACKING_START, null, null, null, 0.0, null, null, eventTime);
        builder.setDimension(EventParam.SESSION_ID, sessionId);
        this.event = builder;
    }

    @Override
    public PublishableUserEvent build() {
        return this.event.build();
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.event.validate();
    }
}
