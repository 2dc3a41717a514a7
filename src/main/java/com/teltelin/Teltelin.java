/*
 * Keeps process-wide SDK state, which starts as UninitializedState and is replaced by a ReadyState
 * carrying the init config and context once setReadyState runs. The context goes through a
 * WeakReference, so this state does not keep it alive. The log line reports test or live mode from
 * config.testMode.
 */
package com.teltelin;

import android.content.Context;
import android.util.Log;

import com.teltelin.internal.InitConfig;
import com.teltelin.internal.ReadyState;
import com.teltelin.internal.UninitializedState;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public final class Teltelin {

    public static volatile Teltelin instance = new Teltelin();

    public AtomicReference<Object> state;

    public Teltelin() {
        this.state = new AtomicReference<>(UninitializedState.INSTANCE);
    }

    public static final void setReadyState(Teltelin teltelin, InitConfig config, Context context) {
        synchronized (teltelin) {
            teltelin.state = new AtomicReference<>(new ReadyState(config, new WeakReference<>(context)));
        }
        Log.d("Teltelin", "You are using Teltelin Android SDK v7.0.0-beta01 in " + (config.testMode ? "test" : "live") + " mode");
    }

}
