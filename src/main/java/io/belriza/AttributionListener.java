package io.belriza;

public interface AttributionListener {
    void onAttributionReceived(AttributionResponse attribution);
}
