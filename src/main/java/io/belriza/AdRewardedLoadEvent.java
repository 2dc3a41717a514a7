package io.belriza;

/** Event tracks a load action of a rewarded ad. */
public class AdRewardedLoadEvent implements HasCustomDimensions {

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
    public AdRewardedLoadEvent(String sdkName, String network, String placement) {
        // The three-argument builder is used here, so this event has no duration unless
        // setMilliseconds or setSeconds is called.
        baseEvent = new UserEventBuilder(UserEvent.AD_REWARDED_LOAD);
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
     * @param duration
     *          A duration value assigned to the event.
     *
     * @param timeUnitGroup
     *          The time unit group to which the duration value belongs to.
     *
     */
    public AdRewardedLoadEvent(String sdkName, String network, String placement, double duration, TimeUnitGroup timeUnitGroup) {
        // The eight-argument builder starts with a value of 0.0; setValue below replaces it with
        // the given duration.
        baseEvent = new UserEventBuilder(UserEvent.AD_REWARDED_LOAD, null, null, null, 0.0, null, null, null);
        baseEvent.setDimension(EventParam.AD_SDK_NAME, sdkName);
        baseEvent.setDimension(EventParam.AD_NETWORK, network);
        baseEvent.setDimension(EventParam.AD_PLACEMENT, placement);
        // A null timeUnitGroup throws a NullPointerException here, before the duration is stored.
        baseEvent.setValue(duration, timeUnitGroup.toUnit());
    }

    @Override
    public PublishableUserEvent build() {
        // Each call builds from the current builder state, so setters used after one build() show
        // up in the next one.
        return baseEvent.build();
    }
    /**
     * Sets a custom dimension.
     * @param dimension1
     *          The value of the first custom dimension.
     * @return
     *          The updated instance.
     */
    @Override
    public AdRewardedLoadEvent setDimension1(String dimension1) {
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
    public AdRewardedLoadEvent setDimension2(String dimension1) {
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
    public AdRewardedLoadEvent setDimension3(String dimension1) {
        baseEvent.setDimension3(dimension1);
        return this;
    }
    /**
     * A duration value assigned to the event in milliseconds.
     * @param milliseconds
     * @return
     *          The updated instance.
     */
    public AdRewardedLoadEvent setMilliseconds(double milliseconds) {
        // This replaces the duration given in the constructor, whatever time unit group was passed
        // there.
        baseEvent.setMilliseconds(milliseconds);
        return this;
    }
    /**
     * A duration value assigned to the event in seconds.
     * @param seconds
     * @return
     *          The updated instance.
     */
    public AdRewardedLoadEvent setSeconds(double seconds) {
        // The value is stored in seconds with no conversion. For example, 1.5 stays 1.5 and does
        // not become 1500 milliseconds.
        baseEvent.setSeconds(seconds);
        return this;
    }
    @Override
    public void validate() throws InvalidFieldException {
        // Validation is left entirely to the builder; this class adds no checks of its own.
        baseEvent.validate();
    }
}
