/*
 * Builds a banner-click analytics event by wrapping one UserEventBuilder for
 * UserEvent.AD_BANNER_CLICK and handing every setter, build and validate call to it. Both
 * constructors record the SDK name, format and placement as dimensions. The four-argument form
 * also attaches a click count in Unit.COUNT. Setters change the shared builder and return this, so
 * calls can be chained before build().
 */
package io.belriza;

public class AdBannerClickEvent implements HasCustomDimensions {

    /**
     * Single builder that every setter writes into; because it is final, this wrapper always
     * describes the same event.
     */
    private final UserEventBuilder baseEvent;

    public AdBannerClickEvent(
            String sdkName,
            String format,
            String placement
    ) {
        // No value is attached here; setCount can add one later.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_CLICK);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdBannerClickEvent(
            String sdkName,
            String format,
            String placement,
            double clickCount
    ) {
        // The eight-argument builder form is used when a value follows, and setValue then pairs
        // clickCount with Unit.COUNT, e.g. 3.0 clicks.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_CLICK, null, null, null, 0.0, null, null, null);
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

    public AdBannerClickEvent setCount(double count) {
        baseEvent.setCount(count);
        return this;
    }

    @Override
    public AdBannerClickEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdBannerClickEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdBannerClickEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Any InvalidFieldException from the builder reaches the caller unchanged, since nothing
        // is caught here.
        baseEvent.validate();
    }
}
