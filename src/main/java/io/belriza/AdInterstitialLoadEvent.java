/*
 * Builds an interstitial-load timing event on top of a UserEventBuilder for
 * UserEvent.AD_INTERSTITIAL_LOAD. The SDK name, format and placement are stored as dimensions. The
 * five-argument constructor attaches a duration in the unit that its TimeUnitGroup maps to.
 * setMilliseconds and setSeconds let the timing be given after construction. Every setter returns
 * this. build() and validate() delegate to the same builder.
 */
package io.belriza;

public class AdInterstitialLoadEvent implements HasCustomDimensions {

    /**
     * Shared builder; every fluent call on this wrapper changes it in place.
     */
    private final UserEventBuilder baseEvent;

    public AdInterstitialLoadEvent(
            String sdkName,
            String format,
            String placement
    ) {

        // Starts without a duration, which setMilliseconds or setSeconds can add.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_LOAD);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdInterstitialLoadEvent(
            String sdkName,
            String format,
            String placement,
            double milliseconds,
            TimeUnitGroup timeUnit
    ) {

        // The unit comes from timeUnit.toUnit(), so the number passed as milliseconds is read in
        // that unit, e.g. 2.0 with a seconds group; passing a null timeUnit throws
        // NullPointerException.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_LOAD, null, null, null, 0.0, null, null, null);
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
    public AdInterstitialLoadEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdInterstitialLoadEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdInterstitialLoadEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    public AdInterstitialLoadEvent setMilliseconds(double milliseconds) {
        // Passes the millisecond figure to the builder and returns this so calls can chain.
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }

    public AdInterstitialLoadEvent setSeconds(double seconds) {
        baseEvent.setSeconds(seconds);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Builder validation failures reach the caller as InvalidFieldException.
        baseEvent.validate();
    }
}
