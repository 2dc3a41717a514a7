/*
 * Reports interstitial impressions through a UserEventBuilder for UserEvent.AD_INTERSTITIAL_SHOW.
 * Each constructor writes the SDK name, format and placement as dimensions. The four-argument
 * constructor also adds a count in Unit.COUNT. setCount and the custom-dimension setters modify
 * that builder and return this, so a caller can chain them before validate() or build(). Both of
 * those calls delegate without extra logic.
 */
package io.belriza;

public class AdInterstitialShowEvent implements HasCustomDimensions {

    /**
     * Single builder shared by every method of this wrapper.
     */
    private final UserEventBuilder baseEvent;

    public AdInterstitialShowEvent(
            String sdkName,
            String format,
            String placement
    ) {
        // No count is attached on this path; setCount can add one.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_SHOW);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdInterstitialShowEvent(
            String sdkName,
            String format,
            String placement,
            double count
    ) {
        // Pairs count with Unit.COUNT, e.g. 1.0 for a single impression.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_SHOW, null, null, null, 0.0, null, null, null);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        builder.setValue(count, Unit.COUNT);
        this.baseEvent = builder;
    }

    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    public AdInterstitialShowEvent setCount(double count) {
        baseEvent.setCount(count);
        return this;
    }

    @Override
    public AdInterstitialShowEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdInterstitialShowEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdInterstitialShowEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Whatever the builder's validation throws reaches the caller; nothing is handled here.
        baseEvent.validate();
    }
}
