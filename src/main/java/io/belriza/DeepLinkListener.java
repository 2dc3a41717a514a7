package io.belriza;

public interface DeepLinkListener {
    void onDeepLink(DeepLinkData data);
}
