/*
 * Wraps a UserEventBuilder fixed to USAGE_PERMISSION_GRANT and exposes it through
 * HasCustomDimensions. Dimension setters forward to that builder and return this wrapper for
 * chaining, and validate and build delegate to the same builder, acting on whatever it holds at
 * call time.
 */
package io.belriza;

public class UsagePermissionGrantEvent implements HasCustomDimensions {

    private final UserEventBuilder baseEvent;

    public UsagePermissionGrantEvent() {
        // The only constructor; no value or time unit is taken, so only the dimensions can change
        // afterwards.
        this.baseEvent = new UserEventBuilder(UserEvent.USAGE_PERMISSION_GRANT, null, null, null, 0.0, null, null, null);
    }

    @Override
    public PublishableUserEvent build() {
        return this.baseEvent.build();
    }

    @Override
    public UsagePermissionGrantEvent setDimension1(String dimension1) {
        this.baseEvent.setDimension1(dimension1);
        return this;
    }

    @Override
    public UsagePermissionGrantEvent setDimension2(String dimension2) {
        this.baseEvent.setDimension2(dimension2);
        return this;
    }

    @Override
    public UsagePermissionGrantEvent setDimension3(String dimension3) {
        this.baseEvent.setDimension3(dimension3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        this.baseEvent.validate();
    }
}
