package io.belriza;

public interface AdvertiserIdInfo {
    String getAdvertiserId();

    boolean isLimitedAdTracking();
}
