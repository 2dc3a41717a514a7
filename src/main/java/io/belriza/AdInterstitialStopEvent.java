/*
 * Represents an interstitial-stop timing event that wraps a UserEventBuilder for
 * UserEvent.AD_INTERSTITIAL_STOP. Constructors set the SDK name, format and placement dimensions.
 * The five-argument form also attaches a duration whose unit is taken from a TimeUnitGroup.
 * Setters for the custom dimensions and for milliseconds or seconds mutate the one builder and
 * return this. build() and validate() hand off to it.
 */
package io.belriza;

public class AdInterstitialStopEvent implements HasCustomDimensions {

    /**
     * Only state of this wrapper; every setter writes into it.
     */
    private final UserEventBuilder baseEvent;

    public AdInterstitialStopEvent(
            String sdkName,
            String format,
            String placement
    ) {

        // No duration yet; setMilliseconds or setSeconds adds one afterwards.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_STOP);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdInterstitialStopEvent(
            String sdkName,
            String format,
            String placement,
            double milliseconds,
            TimeUnitGroup timeUnit
    ) {

        // The number is stored in the unit from timeUnit.toUnit(), e.g. 1200.0 with a milliseconds
        // group is 1.2 s; a null timeUnit throws NullPointerException before the event is built.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_STOP, null, null, null, 0.0, null, null, null);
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
    public AdInterstitialStopEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdInterstitialStopEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdInterstitialStopEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    public AdInterstitialStopEvent setMilliseconds(double milliseconds) {
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }

    public AdInterstitialStopEvent setSeconds(double seconds) {
        // Delegates a seconds value to the builder and returns this for chaining.
        baseEvent.setSeconds(seconds);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // An InvalidFieldException raised by the builder propagates from here unchanged.
        baseEvent.validate();
    }
}
