package com.cytatro.sdk.callback;

/** Told whether the survey screen opened; both are optional. */
public interface StartSurveysCallback {

    default void onSurveysStarted() {
    }

    default void onSurveysError(Exception e) {
    }
}
