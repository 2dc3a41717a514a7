/*
 * Wraps a UserEventBuilder fixed to REGISTRATION_TOS_DECLINE and exposes it through
 * HasCustomDimensions. The dimension setters write into that builder and return this wrapper for
 * chaining, and validate and build both delegate to the same builder instance.
 */
package io.belriza;

public class RegistrationTosDeclineEvent implements HasCustomDimensions {

    private final UserEventBuilder baseEvent;

    public RegistrationTosDeclineEvent() {
        // Sole constructor; no value or time unit is accepted, leaving only the dimension setters
        // to change the event.
        this.baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_TOS_DECLINE, null, null, null, 0.0, null, null, null);
    }

    @Override
    public PublishableUserEvent build() {
        return this.baseEvent.build();
    }

    @Override
    public RegistrationTosDeclineEvent setDimension1(String dimension1) {
        this.baseEvent.setDimension1(dimension1);
        return this;
    }

    @Override
    public RegistrationTosDeclineEvent setDimension2(String dimension2) {
        this.baseEvent.setDimension2(dimension2);
        return this;
    }

    @Override
    public RegistrationTosDeclineEvent setDimension3(String dimension3) {
        this.baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.baseEvent.validate();
    }
}
