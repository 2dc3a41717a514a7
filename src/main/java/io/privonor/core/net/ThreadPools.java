/*
 * Supplies shared executors: an io pool with one thread per available processor, a single-thread
 * disk pool that runs tasks one at a time in submission order, and a MainExecutor. The pools are
 * static, so every ThreadPools instance returns the same executors.
 */
package io.privonor.core.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools implements ExecutorSource {

    public static final ExecutorService ioExecutor = Executors
            .newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new NamedThreadFactory("io"));

    public static final ExecutorService diskIoExecutor = Executors
            .newSingleThreadExecutor(new NamedThreadFactory("diskIO"));

    static {
        // The scheduled pool is created but not kept
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors(), new NamedThreadFactory("scheduled"));
    }

    public static final ExecutorService mainExecutor = new MainExecutor();

    @Override
    public ExecutorService getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public ExecutorService getDiskIoExecutor() {
        return diskIoExecutor;
    }

    @Override
    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }

}
