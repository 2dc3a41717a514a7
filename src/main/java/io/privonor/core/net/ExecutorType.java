package io.privonor.core.net;

/**
 * The executor a task runs on. The protection ExecutorProvider picks by ordinal: 0 io, 2 main,
 * else disk.
 */
public enum ExecutorType {
    NETWORK, DISK, MAIN
}
