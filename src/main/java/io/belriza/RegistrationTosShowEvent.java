/*
 * Wraps a UserEventBuilder fixed to REGISTRATION_TOS_SHOW behind HasCustomDimensions. Each
 * dimension setter updates that builder and returns this wrapper so calls chain, and validate and
 * build delegate to the same builder, reflecting every value set before them.
 */
package io.belriza;

public class RegistrationTosShowEvent implements HasCustomDimensions {

    private final UserEventBuilder baseEvent;

    public RegistrationTosShowEvent() {
        // Sole constructor; it accepts no value or time unit, so the dimensions are the only later
        // input.
        this.baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_TOS_SHOW, null, null, null, 0.0, null, null, null);
    }

    @Override
    public PublishableUserEvent build() {
        return this.baseEvent.build();
    }

    @Override
    public RegistrationTosShowEvent setDimension1(String dimension1) {
        this.baseEvent.setDimension1(dimension1);
        return this;
    }

    @Override
    public RegistrationTosShowEvent setDimension2(String dimension2) {
        this.baseEvent.setDimension2(dimension2);
        return this;
    }

    @Override
    public RegistrationTosShowEvent setDimension3(String dimension3) {
        this.baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.baseEvent.validate();
    }
}
