/*
 * Thread factory that wraps the default factory and names each thread from a title and a
 * per-factory counter, e.g. io-th-1, io-th-2; the atomic counter keeps names distinct when threads
 * are created concurrently.
 */
package io.privonor.core.net;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    public final ThreadFactory delegate;
    public final String title;
    public final AtomicInteger threadCount = new AtomicInteger(0);

    public NamedThreadFactory(String title) {
        delegate = Executors.defaultThreadFactory();
        this.title = title;
    }

    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = delegate.newThread(r);
        thread.setName(title + "-th-" + threadCount.incrementAndGet());
        return thread;
    }
}
