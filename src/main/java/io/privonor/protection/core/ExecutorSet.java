package io.privonor.protection.core;

/**
 * The pools that ExecutorProvider hands out; ExecutorPools holds them as static fields.
 */
public interface ExecutorSet {
}
