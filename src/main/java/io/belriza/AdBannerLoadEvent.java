/*
 * Records a banner-load timing event through a UserEventBuilder for UserEvent.AD_BANNER_LOAD. The
 * constructors set the SDK name, format and placement dimensions. The five-argument form also
 * stores a duration in the unit chosen by a TimeUnitGroup. Afterwards setMilliseconds or
 * setSeconds can adjust the timing on the same builder. All setters return this for chaining, and
 * build() and validate() pass straight through to the builder.
 */
package io.belriza;

public class AdBannerLoadEvent implements HasCustomDimensions {

    /**
     * Shared builder that receives every change made through this wrapper.
     */
    private final UserEventBuilder baseEvent;

    public AdBannerLoadEvent(
            String sdkName,
            String format,
            String placement
    ) {

        // Dimensions only; no duration is attached until setMilliseconds or setSeconds is called.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_LOAD);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdBannerLoadEvent(
            String sdkName,
            String format,
            String placement,
            double milliseconds,
            TimeUnitGroup timeUnit
    ) {

        // The duration's unit comes from timeUnit.toUnit() rather than from the parameter name, so
        // 1.5 with a seconds group is stored as 1.5 in that unit; a null timeUnit throws
        // NullPointerException here.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_LOAD, null, null, null, 0.0, null, null, null);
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
    public AdBannerLoadEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdBannerLoadEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdBannerLoadEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    public AdBannerLoadEvent setMilliseconds(double milliseconds) {
        // Forwards the duration to the builder, which decides how it combines with any value set
        // earlier.
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }

    public AdBannerLoadEvent setSeconds(double seconds) {
        baseEvent.setSeconds(seconds);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Builder validation errors surface to the caller as InvalidFieldException.
        baseEvent.validate();
    }
}
