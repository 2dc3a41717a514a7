/*
 * Describes a banner-close event as a thin wrapper over a UserEventBuilder for
 * UserEvent.AD_BANNER_CLOSE. The constructors store the SDK name, format and placement as
 * dimensions. The four-argument form adds a count measured in Unit.COUNT. Each fluent setter
 * updates the wrapped builder and returns this. build() and validate() delegate directly, so
 * callers set fields first and then validate or build.
 */
package io.belriza;

public class AdBannerCloseEvent implements HasCustomDimensions {

    /**
     * Holds all state for this event; each setter mutates it in place.
     */
    private final UserEventBuilder baseEvent;

    public AdBannerCloseEvent(
        String sdkName,
        String format,
        String placement
    ) {

        // The three-argument form leaves the value unset; setCount may supply it later.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_CLOSE);
        builder.setDimension(EventParam.AD_SDK_NAME, sdkName);
        builder.setDimension(EventParam.AD_NETWORK, format);
        builder.setDimension(EventParam.AD_PLACEMENT, placement);
        this.baseEvent = builder;
    }

    public AdBannerCloseEvent(
        String sdkName,
        String format,
        String placement,
        double count
    ) {

        // The count is paired with Unit.COUNT, so passing 1.0 records one close.
        UserEventBuilder builder = new UserEventBuilder(UserEvent.AD_BANNER_CLOSE, null, null, null, 0.0, null, null, null);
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

    public AdBannerCloseEvent setCount(double count) {
        baseEvent.setCount(count);
        return this;
    }

    @Override
    public AdBannerCloseEvent setDimension1(String value1) {
        baseEvent.setDimension1(value1);
        return this;
    }

    @Override
    public AdBannerCloseEvent setDimension2(String value2) {
        baseEvent.setDimension2(value2);
        return this;
    }

    @Override
    public AdBannerCloseEvent setDimension3(String value3) {
        baseEvent.setDimension3(value3);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Validation failures propagate as InvalidFieldException, because this method adds no
        // handling of its own.
        baseEvent.validate();
    }
}
