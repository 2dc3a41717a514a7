/*
 * Asynchronous work that reports its outcome through the promise passed to execute.
 */
package io.belriza;

public interface Task2<T> {
    void execute(Promise<T> promise);
}
