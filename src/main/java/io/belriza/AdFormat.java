/*
 * Lists ad formats, each paired with the lower-case, underscore-separated string from
 * getEncodedName, e.g. RewardedInterstitial gives rewarded_interstitial.
 */
package io.belriza;

public enum AdFormat {
    Banner("banner"),
    Interstitial("interstitial"),
    Rewarded("rewarded"),
    RewardedInterstitial("rewarded_interstitial"),
    Native("native"),
    AppOpen("app_open");

    private final String encodedName;

    AdFormat(String encodedName) {
        this.encodedName = encodedName;
    }

    public String getEncodedName() {
        return encodedName;
    }
}
