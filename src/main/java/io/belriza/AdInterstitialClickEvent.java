/*
 * Reports interstitial-ad clicks by delegating to a UserEventBuilder for
 * UserEvent.AD_INTERSTITIAL_CLICK. The constructors fill the SDK name, format and placement
 * dimensions. The four-argument variant adds a click count in Unit.COUNT. setCount and the
 * custom-dimension setters modify the same builder and return this for chaining. build() and
 * validate() delegate without extra logic.
 */
package io.belriza;

public class AdInterstitialClickEvent implements HasCustomDimensions {

    /**
     * The one builder that carries all of this event's fields.
     */
    private final UserEventBuilder baseEvent;

    public AdInterstitialClickEvent(String sdkName, String format, String placement) {
        // Only dimensions are set; a click count can be added later with setCount.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_CLICK);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdInterstitialClickEvent(String sdkName, String format, String placement, double clickCount) {
        // clickCount is stored with Unit.COUNT, so 4.0 records four clicks.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_INTERSTITIAL_CLICK, null, null, null, 0.0, null, null, null);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        builder.setValue(clickCount, Unit.COUNT);
        this.baseEvent = builder;
    }

    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }

    public AdInterstitialClickEvent setCount(double count) {
        baseEvent.setCount(count);
        return this;
    }

    @Override
    public AdInterstitialClickEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdInterstitialClickEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdInterstitialClickEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Validation errors from the builder pass through unchanged.
        baseEvent.validate();
    }
}
