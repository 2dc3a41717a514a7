/*
 * Creates the shared pools once, when the class loads. ioExecutor has one thread per available
 * processor (8 on an 8-core device), diskExecutor runs its tasks one at a time in order, and
 * defaultExecutor is a MainExecutor. ExecutorProvider hands these out by ExecutorType.
 */
package io.privonor.protection.core;

import io.privonor.core.net.MainExecutor;
import io.privonor.core.net.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorPools implements ExecutorSet {

    public static final ExecutorService ioExecutor;
    public static final ExecutorService diskExecutor;
    public static final ExecutorService defaultExecutor;

    static {
        final int cpus = Runtime.getRuntime().availableProcessors();
        ioExecutor = Executors.newFixedThreadPool(
                cpus,
                new NamedThreadFactory("io")
        );
        diskExecutor = Executors.newSingleThreadExecutor(
                new NamedThreadFactory("diskIO")
        );
        Executors.newScheduledThreadPool(
                cpus,
                new NamedThreadFactory("scheduled")
        );
        defaultExecutor = new MainExecutor();
    }
}
