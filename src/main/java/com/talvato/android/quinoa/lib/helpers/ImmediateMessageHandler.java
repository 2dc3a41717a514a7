package com.talvato.android.quinoa.lib.helpers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Hands messages to {@link #receiveMessage} one at a time, in order, on its own thread.
 */
public abstract class ImmediateMessageHandler<T> {
    private final HandlerThread thread;
    private final Handler handler;

    public ImmediateMessageHandler(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                receiveMessage((T) msg.obj);
            }
        };
    }

    public void sendMessage(T message) {
        handler.sendMessage(handler.obtainMessage(0, message));
    }

    protected abstract void receiveMessage(T message);

    /** Ends the thread once the messages already queued are handled. */
    public void stopListeningForMessages() {
        thread.quitSafely();
    }
}
