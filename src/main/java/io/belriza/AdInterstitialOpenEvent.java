/*
 * Describes an interstitial-open timing event by wrapping a UserEventBuilder for
 * UserEvent.AD_INTERSTITIAL_OPEN. Constructors set the SDK name, format and placement dimensions.
 * The five-argument form also stores a duration whose unit comes from a TimeUnitGroup. The
 * custom-dimension and time setters all mutate the one builder and return this for chaining.
 * build() and validate() forward directly to it.
 */
package io.belriza;

public class AdInterstitialOpenEvent implements HasCustomDimensions {

    /**
     * Holds every field of this event; the wrapper keeps no other state.
     */
    private final UserEventBuilder baseEvent;

    public AdInterstitialOpenEvent(
            String sdkName,
            String format,
            String placement
    ) {

        // Dimensions only; setMilliseconds or setSeconds can add the timing later.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_OPEN);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdInterstitialOpenEvent(
            String sdkName,
            String format,
            String placement,
            double milliseconds,
            TimeUnitGroup timeUnit
    ) {

        // The value's unit is timeUnit.toUnit(), e.g. 300.0 with a milliseconds group is 300 ms;
        // timeUnit must be non-null or a NullPointerException is thrown.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_OPEN, null, null, null, 0.0, null, null, null);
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
    public AdInterstitialOpenEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdInterstitialOpenEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdInterstitialOpenEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    public AdInterstitialOpenEvent setMilliseconds(double milliseconds) {
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }

    public AdInterstitialOpenEvent setSeconds(double seconds) {
        // Delegates a seconds figure to the builder and returns this for chaining.
        baseEvent.setSeconds(seconds);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Propagates the builder's InvalidFieldException unchanged.
        baseEvent.validate();
    }
}
