package io.belriza;

/** Keeps the SDK's own error reports with the advertiser id they belong to. */
public class EventStorage {
    public final Logger fallback;
    public volatile String advertiserId;

    public EventStorage(Logger fallback) {
        this.fallback = fallback;
    }

    public void error(String message, Throwable throwable) {
        fallback.error(message, throwable, new DefaultLoggerFieldsBuilder().with("advertiserId", String.valueOf(advertiserId)));
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }
}
