package io.belriza;

import java.util.Date;

/**
 * Predefined session event for an app open.
 */
@SuppressWarnings("unused")
public class SessionAppOpenEvent implements PredefinedUserEvent {

    public final UserEventBuilder event;

    /**
     * Instantiates the SessionAppOpenEvent with given sessionId as dimension and duration as value.
     * @param sessionId the session id, set as dimension
     * @param duration the duration in milliseconds, set as value
     * @param happenedAt when the event happened
     */
    public SessionAppOpenEvent(String sessionId, double duration, Date happenedAt) {
        // Starts without value or dimensions; both are set right below.
        this.event = new UserEventBuilder(UserEvent.SESSION_APP_OPEN, null, null, null, 0.0, null, null, happenedAt);
        this.event.setDimension(EventParam.SESSION_ID, sessionId);
        // The duration is taken as milliseconds.
        this.event.setValue(duration, Unit.MILLISECONDS);
    }

    @Override
    public PublishableUserEvent build() 	{
        // Each call builds from the same builder, so changes made between calls show up in later
        // results.
        return event.build();
    }

    @Override
    public void validate() throws InvalidFieldException {
        event.validate();
    }
}
