/*
 * Wraps a UserEventBuilder fixed to REGISTRATION_PROCESS_START and exposes it through
 * HasCustomDimensions. The three dimension setters forward to that builder and return this wrapper
 * for chaining, and validate and build then act on whatever the builder holds at that moment.
 */
package io.belriza;

public class RegistrationProcessStartEvent implements HasCustomDimensions {

    private final UserEventBuilder baseEvent;

    public RegistrationProcessStartEvent() {
        // The only constructor; unlike the process fail and finish events it takes no value or
        // time unit.
        this.baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_PROCESS_START, null, null, null, 0.0, null, null, null);
    }

    @Override
    public PublishableUserEvent build() {
        return this.baseEvent.build();
    }

    @Override
    public RegistrationProcessStartEvent setDimension1(String dimension1) {
        this.baseEvent.setDimension1(dimension1);
        return this;
    }

    @Override
    public RegistrationProcessStartEvent setDimension2(String dimension2) {
        this.baseEvent.setDimension2(dimension2);
        return this;
    }

    @Override
    public RegistrationProcessStartEvent setDimension3(String dimension3) {
        this.baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.baseEvent.validate();
    }
}
