/*
 * Empty interface; instances are passed to info builders and loggers.
 */
package io.privonor.core.net;

public interface ClientContext {
}
