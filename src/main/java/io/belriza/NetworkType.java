/*
 * Network connection kinds, each carrying the lowercase label that toString returns, so
 * CELLULAR_4G prints as cellular_4g.
 */
package io.belriza;

public enum NetworkType {
    OFFLINE("offline"),
    BLUETOOTH("bluetooth"),
    ETHERNET("ethernet"),
    CELLULAR_UNKNOWN("cellular_unknown"),
    CELLULAR_2G("cellular_2g"),
    CELLULAR_3G("cellular_3g"),
    CELLULAR_4G("cellular_4g"),
    CELLULAR_5G("cellular_5g"),
    VPN("vpn"),
    WIFI("wifi"),
    UNKNOWN("unknown");
    public final String value;

    NetworkType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
