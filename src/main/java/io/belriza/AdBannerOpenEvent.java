/*
 * Produces a banner-open timing event by wrapping a UserEventBuilder created for
 * UserEvent.AD_BANNER_OPEN. The SDK name, format and placement are always set as dimensions. The
 * five-argument constructor also records a duration whose unit is taken from a TimeUnitGroup.
 * Fluent setters for the custom dimensions and for milliseconds or seconds mutate that one builder
 * and return this. build() and validate() simply delegate to it.
 */
package io.belriza;

public class AdBannerOpenEvent implements HasCustomDimensions {

    /**
     * The wrapped builder is the only state; this class keeps no copy of any field.
     */
    private final UserEventBuilder baseEvent;

    public AdBannerOpenEvent(
            String sdkName,
            String format,
            String placement
    ) {

        // Leaves the timing empty; a later setMilliseconds or setSeconds call fills it.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_OPEN);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdBannerOpenEvent(
            String sdkName,
            String format,
            String placement,
            double milliseconds,
            TimeUnitGroup timeUnit
    ) {

        // timeUnit.toUnit() supplies the unit for the number passed as milliseconds, e.g. 250.0
        // with a milliseconds group means 250 ms; timeUnit must not be null or a
        // NullPointerException is thrown.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_OPEN, null, null, null, 0.0, null, null, null);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        builder.setValue(milliseconds, timeUnit.toUnit());
        this.baseEvent = builder;
    }

    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    @Override
    public AdBannerOpenEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdBannerOpenEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdBannerOpenEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    public AdBannerOpenEvent setMilliseconds(double milliseconds) {
        // Delegates to the builder's own millisecond setter and returns this for chaining.
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }

    public AdBannerOpenEvent setSeconds(double seconds) {
        baseEvent.setSeconds(seconds);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Errors from the builder are rethrown to the caller without change.
        baseEvent.validate();
    }
}
