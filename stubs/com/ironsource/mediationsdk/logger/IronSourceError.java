package com.ironsource.mediationsdk.logger;

// Stand-in for IronSource's error (an ad service's SDK that can't be had here).

public class IronSourceError {

    public final int code;
    public final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
