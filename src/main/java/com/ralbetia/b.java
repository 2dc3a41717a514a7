package com.ralbetia;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** The SDK's state: the main-thread handler that responses come back on, and the remote kill switch. */
final class b {

    static Handler handler;
    /** Set from the last response: the servers take no requests. */
    static volatile boolean off;

    static void a() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
    }

    static String m() {
        return "android";
    }

    static boolean p() {
        return off;
    }

    interface e {
        void onResponse(f responseData);
    }

    /** A response: its JSON body, status, headers and any transport error. */
    static final class f {
        JSONObject o;
        Ralbetia.Status s = Ralbetia.Status.Error;
        g h = new g();
        Exception error;

        boolean hasError() {
            return error != null;
        }
    }

    /** A response's headers; f is its expiry. */
    static final class g {
        String f;
    }
}
