/*
 * Wraps a UserEventBuilder fixed to the REGISTRATION_PROCESS_FAIL event type and exposes it
 * through the HasCustomDimensions contract. Each setter forwards to the wrapped builder and
 * returns this wrapper so calls can be chained, and validate and build hand off to that same
 * builder, so they see whatever values were set before them.
 */
package io.belriza;

public class RegistrationProcessFailEvent implements HasCustomDimensions {

    /**
     * Assigned once in a constructor and never replaced; every setter mutates this one builder.
     */
    private final UserEventBuilder baseEvent;

    public RegistrationProcessFailEvent() {
        // Uses the single-argument builder constructor, so no value is attached unless
        // setMilliseconds or setSeconds is called later.
        this.baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_PROCESS_FAIL);
    }

    public RegistrationProcessFailEvent(double value, TimeUnitGroup timeUnitGroup) {
        // Starts from the eight-argument builder constructor, then attaches the value in the unit
        // mapped from timeUnitGroup; for example (2.5, SECONDS) passes 2.5 with Unit.SECONDS, and
        // a null timeUnitGroup throws NullPointerException at toUnit.
        UserEventBuilder baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_PROCESS_FAIL, null, null, null, 0.0, null, null, null);
        baseEvent.setValue(value, timeUnitGroup.toUnit());
        this.baseEvent = baseEvent;
    }

    @Override
    public PublishableUserEvent build() {
        return this.baseEvent.build();
    }

    @Override
    public RegistrationProcessFailEvent setDimension1(String dimension1) {
        this.baseEvent.setDimension1(dimension1);
        return this;
    }

    @Override
    public RegistrationProcessFailEvent setDimension2(String dimension2) {
        this.baseEvent.setDimension2(dimension2);
        return this;
    }

    @Override
    public RegistrationProcessFailEvent setDimension3(String dimension3) {
        this.baseEvent.setDimension3(dimension3);
        return this;
    }

    public RegistrationProcessFailEvent setMilliseconds(double milliseconds) {
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }

    public RegistrationProcessFailEvent setSeconds(double seconds) {
        baseEvent.setSeconds(seconds);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.baseEvent.validate();
    }
}
