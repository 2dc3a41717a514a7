package com.ralbetia;

public final class Ralbetia {

    public enum Status {
        Error, Complete, NotAvailable
    }

    /** Hears every status that the SDK reports. */
    static RalbetiaInterstitial.Listener listener;

    static void a(Status status) {
        if (listener != null)
            listener.onFinished(status);
    }
}
