/*
 * Holds fixed strings: a log tag and three call strings such as closeDialog(), written with their
 * parentheses. The private constructor makes INSTANCE the only instance.
 */
package com.minolin.tapsdk.utils;

public final class TapConstants {

    private TapConstants() {
    }

    public static final TapConstants INSTANCE = new TapConstants();

    public static final String SDK_SECRET = "YOUR_SDK_SECRET";

    public final static String LOG_TAG = "MinoLinSDK";

    public final static String ABANDON_SURVEY = "abandonSurvey()";

    public final static String CLOSE_SURVEY_WALL = "closeSurveyWall()";

    public final static String CLOSE_DIALOG = "closeDialog()";

}
