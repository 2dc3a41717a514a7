package io.belriza;

/**
 * Fluent configuration for the SDK. Each setter returns a builder so calls can be chained, and
 * build creates the instance from the settings made so far.
 */
public interface SdkBuilder {
    /**
     * Sets the tracking ID and tracking secret of the SDK.
     * @param trackingId The tracking ID
     * @param trackingSecret The tracking secret
     * @return SDK builder
     * @throws InvalidFieldException When validation fails
     */
    SdkBuilder setTrackingId(String trackingId, String trackingSecret) throws InvalidFieldException;

    /**
     * Enables integration with IronSource SDK.
     *
     * @param enabled True enables integration with IronSource.
     * @param userIdSource UserId source.
     *
     * @return SDK builder.
     */
    SdkBuilder setEnableIronSourceIntegration(boolean enabled, IronSourceUserIdSource userIdSource);

    /**
     * Enables integration with IronSource SDK using the given user ID.
     * @param enabled True enables integration with IronSource.
     * @param userId UserId.
     * @return SDK builder.
     */
    SdkBuilder setEnableIronSourceIntegration(boolean enabled, String userId);

    /**
     * Enables integration with IronSource SDK.
     * @param enabled True enables integration with IronSource.
     * @return SDK builder.
     */
    @Deprecated
    SdkBuilder setEnableIronSourceIntegration(boolean enabled);

    /**
     * Sets the inactivity time frame.
     * @param strategy The inactivity time frame
     * @return SDK builder
     */
    SdkBuilder setInactivityTimeFrame(long strategy);

    /**
     * Sets the time frame after which a re-attribution would be recorded.
     * @param millis The re-attribution time frame
     * @return SDK builder
     */
    SdkBuilder setReAttributionTimeFrame(long millis);

    /**
     * Sets the delay in seconds before the re-attribution is fetched again.
     * @param seconds Seconds
     * @return SDK builder
     */
    SdkBuilder setReFetchReAttributionDelaySeconds(long seconds);

    /**
     * Sets a custom user ID.
     * @param customUserId The custom user ID
     * @return SDK builder
     */
    SdkBuilder setCustomUserId(String customUserId) throws InvalidFieldException;

    /**
     * Sets the firebase app instance Id.
     * @param yourFirebaseAppInstanceId Your firebase app instance Id
     * @return SDK builder
     */
    SdkBuilder setFirebaseAppInstanceId(String yourFirebaseAppInstanceId) throws InvalidFieldException;

    /**
     * Enables the firebase integration.
     * @param enabled True enabled
     * @return SDK builder
     */
    SdkBuilder setEnableFirebaseIntegration(boolean enabled);

    /**
     * Enables an optional broadcast receiver.
     * @param enabled True enabled
     * @return SDK builder
     */
    SdkBuilder setEnableBroadcastReceiver(boolean enabled);

    /**
     * Builds the SDK
     * @return BelriZa SDK
     */
    BelriZaSdk build();

    /**
     * Sets the logger for logging messages.
     * @param logger The logger implementation
     * @return SDK builder
     */
    SdkBuilder setLogger(Logger logger);

    /**
     * Sets the attribution retry delay in seconds.
     * @param delaySeconds Delay in seconds
     * @return SDK builder
     */
    SdkBuilder setAttributionRetryDelaySeconds(long delaySeconds);

    /**
     * Sets the url shortener service.
     * @param shortener The shortener service
     * @return SDK builder
     */
    SdkBuilder setUrlShortener(UrlShortener shortener);
}
