package com.talletec.featurepoints.utils;

/**
 * The server's address. It is a setting: a run or a test points it at its own server.
 */
public class Constants {

    /** The backend's base URL; it must end with "/". */
    public static String END_POINT_URL = "https://rewardsite.example/";

    /** The main page that the app starts with. */
    public static String homeUrl() {
        return END_POINT_URL + "rewards/home?solo=1&native=1";
    }
}
