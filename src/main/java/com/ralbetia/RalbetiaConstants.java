package com.ralbetia;

public final class RalbetiaConstants {

    public static final String TAG = "Ralbetia";
    public static final String KEY_AVAILABLE = "available";
    public static final String KEY_EXPIRY = "expiry";
    public static final String KEY_AD_ID = "ad_id";

    /** The ad server: a setting that a run points at another host. */
    public static String SERVER = "http://hs.ralbetia.net";
}
