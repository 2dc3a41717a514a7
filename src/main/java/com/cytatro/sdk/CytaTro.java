package com.cytatro.sdk;

import android.content.SharedPreferences;
import android.os.Handler;

import com.cytatro.sdk.callback.CytaTroCallback;
import com.cytatro.sdk.callback.StartSurveysCallback;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CytaTro surveys SDK's state, one instance per process. The app sets it up (client id and secret,
 * device id kept in the preferences, user id) and the survey screen's language, title, colours barColor,
 * titleColor, v and z, and flags w and x, then opens SurveysActivity. The callbacks hear when the survey
 * screen closes.
 */
public class CytaTro {

    private static CytaTro instance;

    public final Collection<CytaTroCallback> callbacks = new CopyOnWriteArrayList<>();
    public Handler handler;
    public String clientId;
    public String clientSecret;
    public boolean h;
    public boolean B;
    public SharedPreferences preferences;
    public String deviceId;
    public String userId;
    public String language;
    public String title;
    public int barColor;
    public int titleColor;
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
    public boolean isReady() {
        return clientId != null && clientSecret != null && userId != null && handler != null;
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
