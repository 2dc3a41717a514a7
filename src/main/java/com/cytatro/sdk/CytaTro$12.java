package com.cytatro.sdk;

import com.cytatro.sdk.callback.StartSurveysCallback;

/** Tells the callback why the survey screen could not be opened. */
public class CytaTro$12 implements Runnable {

    private final CytaTro instance;
    private final StartSurveysCallback callback;
    private final Exception e;

    public CytaTro$12(CytaTro instance, StartSurveysCallback callback, Exception e) {
        this.instance = instance;
        this.callback = callback;
        this.e = e;
    }

    @Override
    public void run() {
        callback.onSurveysError(e);
    }
}
