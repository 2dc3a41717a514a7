/*
 * Wraps a UserEventBuilder fixed to REGISTRATION_PROCESS_FINISH and exposes it through
 * HasCustomDimensions. Dimension and time setters forward to the wrapped builder and return this
 * wrapper for chaining, while validate and build hand off to the same builder, so they act on the
 * values set so far.
 */
package io.belriza;

public class RegistrationProcessFinishEvent implements HasCustomDimensions {

    /**
     * Set once by a constructor; all later calls mutate this single builder.
     */
    private final UserEventBuilder baseEvent;

    public RegistrationProcessFinishEvent() {
        // Single-argument builder constructor: no value is attached unless a time setter is called
        // afterwards.
        this.baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_PROCESS_FINISH);
    }

    public RegistrationProcessFinishEvent(double value, TimeUnitGroup timeUnitGroup) {
        // Eight-argument builder constructor followed by setValue in the unit from timeUnitGroup,
        // so (500, MILLISECONDS) attaches 500 with Unit.MILLISECONDS; a null timeUnitGroup throws
        // NullPointerException.
        UserEventBuilder baseEvent = new UserEventBuilder(UserEvent.REGISTRATION_PROCESS_FINISH, null, null, null, 0.0, null, null, null);
        baseEvent.setValue(value, timeUnitGroup.toUnit());
        this.baseEvent = baseEvent;
    }

    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    @Override
    public RegistrationProcessFinishEvent setDimension1(String dimension1) {
        this.baseEvent.setDimension1(dimension1);
        return this;
    }

    @Override
    public RegistrationProcessFinishEvent setDimension2(String dimension2) {
        this.baseEvent.setDimension2(dimension2);
        return this;
    }

    @Override
    public RegistrationProcessFinishEvent setDimension3(String dimension3) {
        this.baseEvent.setDimension3(dimension3);
        return this;
    }

    public RegistrationProcessFinishEvent setMilliseconds(double milliseconds) {
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }

    public RegistrationProcessFinishEvent setSeconds(double seconds) {
        baseEvent.setSeconds(seconds);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.baseEvent.validate();
    }
}
