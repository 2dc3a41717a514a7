package com.cytatro.sdk;

import com.cytatro.sdk.callback.StartSurveysCallback;

/** Tells the callback that the survey screen was opened. */
public class CytaTro$1 implements Runnable {

    private final CytaTro instance;
    private final StartSurveysCallback callback;

    public CytaTro$1(CytaTro instance, StartSurveysCallback callback) {
        this.instance = instance;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onSurveysStarted();
    }
}
