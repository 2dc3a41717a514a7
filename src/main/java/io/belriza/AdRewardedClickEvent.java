package io.belriza;

/** Event tracks a click action of a rewarded ad. */
public class AdRewardedClickEvent implements HasCustomDimensions {

    /**
     * All three constructor dimensions and any later setter calls land in this one builder, so the
     * last write to a field wins when build() runs.
     */
    private final UserEventBuilder baseEvent;

    /**
     * @param sdkName
     *          The name used to specify the ad sdk. Any additional information necessary to
     *          identify the ad sdk should be provided in {@link #setDimension1(String)},
     *          {@link #setDimension2(String)} and {@link #setDimension3(String)}.
     *
     * @param network
     *          The name used to specify the rewarded ad network.
     *
     * @param placement
     *          The name used to specify the rewarded ad placement.
     *          Any additional information necessary to identify the ad placement should be
     *          provided in {@link #setDimension1(String)}, {@link #setDimension2(String)} and
     *          {@link #setDimension3(String)}.
     */
    public AdRewardedClickEvent(String sdkName, String network, String placement) {
        // The three-argument builder is used here, so this event carries no value unless setCount
        // is called.
        baseEvent = new UserEventBuilder(UserEvent.AD_REWARDED_CLICK);
        baseEvent.setDimension(EventParam.AD_SDK_NAME, sdkName);
        baseEvent.setDimension(EventParam.AD_NETWORK, network);
        baseEvent.setDimension(EventParam.AD_PLACEMENT, placement);
    }

    /**
     * @param sdkName
     *          The name used to specify the ad sdk. Any additional information necessary to
     *          identify the ad sdk should be provided in {@link #setDimension1(String)},
     *          {@link #setDimension2(String)} and {@link #setDimension3(String)}.
     *
     * @param network
     *          The name used to specify the rewarded ad network.
     *
     * @param placement
     *          The name used to specify the rewarded ad placement.
     *          Any additional information necessary to identify the ad placement should be
     *          provided in {@link #setDimension1(String)}, {@link #setDimension2(String)} and
     *          {@link #setDimension3(String)}.
     *
     * @param count
     *          A numeric value assigned to the event. Use {@link #setCount(double)}
     *          to overwrite this value.
     */
    public AdRewardedClickEvent(String sdkName, String network, String placement, double count) {
        // The eight-argument builder starts with a value of 0.0; setValue below replaces it with
        // the given count.
        baseEvent = new UserEventBuilder(UserEvent.AD_REWARDED_CLICK, null, null, null, 0.0, null, null, null);
        baseEvent.setDimension(EventParam.AD_SDK_NAME, sdkName);
        baseEvent.setDimension(EventParam.AD_NETWORK, network);
        baseEvent.setDimension(EventParam.AD_PLACEMENT, placement);
        // The count is stored in Unit.COUNT, so setCount later changes the number but keeps the
        // unit.
        baseEvent.setValue(count, Unit.COUNT);
    }

    @Override
    public PublishableUserEvent build() {
        // Each call builds from the current builder state, so setters used after one build() show
        // up in the next one.
        return baseEvent.build();
    }

    /**
     * A numeric value assigned to the event.
     * If this method is not used, the value provided in the constructor is used.
     * @param count
     * @return
     *          The updated instance.
     */
    public AdRewardedClickEvent setCount(double count) {
        // This replaces the value set in the constructor; with the three-argument constructor it
        // is the only way to give the event a value.
        baseEvent.setCount(count);
        return this;
    }

    /**
     * Sets a custom dimension.
     * @param dimension1
     *          The value of the first custom dimension.
     * @return
     *          The updated instance.
     */
    @Override
    public AdRewardedClickEvent setDimension1(String dimension1) {
        baseEvent.setDimension1(dimension1);
        return this;
    }

    /**
     * Sets a custom dimension.
     *
     * @param dimension1
     *          The value of the second custom dimension.
     * @return
     *          The updated instance.
     */
    @Override
    public AdRewardedClickEvent setDimension2(String dimension1) {
        baseEvent.setDimension2(dimension1);
        return this;
    }

    /**
     * Sets a custom dimension.
     *
     * @param dimension1
     *          The value of the third custom dimension.
     * @return
     *          The updated instance.
     */
    @Override
    public AdRewardedClickEvent setDimension3(String dimension1) {
        baseEvent.setDimension3(dimension1);
        return this;
    }

    @Override
    public void validate() throws InvalidFieldException {
        // Validation is left entirely to the builder; this class adds no checks of its own.
        baseEvent.validate();
    }
}
