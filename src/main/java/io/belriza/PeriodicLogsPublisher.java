/*
 * Sends stored events to the server on a main-thread Handler. Construction starts it, and the
 * first send comes 5 seconds later. While the run state stays 0, each send schedules the next one
 * 60 seconds on.
 */
package io.belriza;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/** Handles sending event logs to backend on time intervals of one minute. */
public class PeriodicLogsPublisher {
    public final EventStorage logSender;
    public final Handler handler;
    /**
     * 0 means keep running, 1 means send once more and then stop, and 2 means stopped, so the send
     * is skipped.
     */
    public final AtomicInteger runState;
    /**
     * Bumped by each schedule call, and a pending run reschedules only if no newer schedule has
     * happened since. Calling start twice therefore leaves one chain: the run holding 1 still
     * sends, sees 2, and ends.
     */
    public final AtomicInteger generation;

    public final void schedule(long interval) {
        final int g = generation.incrementAndGet();
        handler.postDelayed(
                () -> {
                    final int rs = runState.get();
                    if (rs == 2) {
                        logSender.getFallback().debug("PeriodicLogsPublisher: we are already stopped");
                    } else {
                        logSender.getFallback().debug("PeriodicLogsPublisher: sending to server");
                        logSender.sendToServer();
                        if (rs == 0) {
                            if (g == generation.get()) {
                                logSender.getFallback().debug("PeriodicLogsPublisher: scheduled next run");
                                schedule(60 * 1000L);
                            }
                        } else if (rs == 1) {
                            logSender.getFallback().debug("PeriodicLogsPublisher: stopped");
                            runState.set(2);
                        }
                    }
                },
                interval);
    }

    public PeriodicLogsPublisher(EventStorage logSender) {
        this.logSender = logSender;
        handler = new Handler(Looper.getMainLooper());
        runState = new AtomicInteger();
        generation = new AtomicInteger();
        start();
    }

    public void start() {
        logSender.getFallback().debug("PeriodicLogsPublisher: started running");
        runState.set(0);
        schedule(5 * 1000);
    }
}
