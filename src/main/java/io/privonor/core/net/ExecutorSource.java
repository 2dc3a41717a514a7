package io.privonor.core.net;

import java.util.concurrent.ExecutorService;

/**
 * The three executors that RequestExecutors hands out.
 */
public interface ExecutorSource {
    ExecutorService getMainExecutor();

    ExecutorService getDiskIoExecutor();

    ExecutorService getIoExecutor();
}
