/*
 * Builds the predefined session-end user event, with the session id as a dimension and the session
 * duration as a millisecond value; build and validate pass straight through to the wrapped
 * builder.
 */
package io.belriza;

import java.util.Date;

public class SessionEndEvent implements PredefinedUserEvent {

    public final UserEventBuilder event;

    public SessionEndEvent(String sessionId, double durationMs, Date eventTime) {
        UserEventBuilder builder = new UserEventBuilder(UserEvent.SESSION_TRACKING_END, null, null, null, 0.0, null, null, eventTime);
        builder.setDimension(EventParam.SESSION_ID, sessionId);
        builder.setValue(durationMs, Unit.MILLISECONDS);
        this.event = builder;
    }

    @Override
    public PublishableUserEvent build() {
        return event.build();
    }

    @Override
    public void validate() throws InvalidFieldException {
        event.validate();
    }
}
