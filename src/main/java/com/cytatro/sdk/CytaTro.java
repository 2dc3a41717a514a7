package com.cytatro.sdk;

import android.content.SharedPreferences;
import android.os.Handler;

import com.cytatro.sdk.callback.CytaTroCallback;
import com.cytatro.sdk.callback.StartSurveysCallback;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CytaTro surveys SDK's state, one instance per process. The app sets it up (client id f and secret
 * g, device id j kept in the preferences k, user id i) and the survey screen's language n, title p,
 * colours r (bar), t (title), v and z, and flags w and x, then opens SurveysActivity. The callbacks in a
 * hear when the survey screen closes.
 */
public class CytaTro {

    private static CytaTro instance;

    public final Collection<CytaTroCallback> a = new CopyOnWriteArrayList<>();
    public Handler b;
    public String f;
    public String g;
    public boolean h;
    public boolean B;
    public SharedPreferences k;
    public String j;
    public String i;
    public String n;
    public String p;
    public int r;
    public int t;
    public int v;
    public int z;
    public Boolean w;
    public Boolean x;

    public static synchronized CytaTro getInstance() {
        if (instance == null)
            instance = new CytaTro();
        return instance;
    }

    /** True once set up: client id and secret, and a user. */
    public boolean a() {
        return f != null && g != null && i != null && b != null;
    }

    /** Tells the callback that the survey screen was opened. */
    public static class SurveysStartedNotice implements Runnable {

        private final CytaTro instance;
        private final StartSurveysCallback callback;

        public SurveysStartedNotice(CytaTro instance, StartSurveysCallback callback) {
            this.instance = instance;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onSurveysStarted();
        }
    }

    /** Tells the callback why the survey screen could not be opened. */
    public static class SurveysErrorNotice implements Runnable {

        private final CytaTro instance;
        private final StartSurveysCallback callback;
        private final Exception e;

        public SurveysErrorNotice(CytaTro instance, StartSurveysCallback callback, Exception e) {
            this.instance = instance;
            this.callback = callback;
            this.e = e;
        }

        @Override
        public void run() {
            callback.onSurveysError(e);
        }
    }
}
