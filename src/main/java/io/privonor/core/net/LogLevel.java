/*
 * Five severity levels; toString gives the lowercase name, e.g. "warn".
 */
package io.privonor.core.net;

import java.util.Locale;

public enum LogLevel {
    FATAL, ERROR, WARN, INFO, DEBUG;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
