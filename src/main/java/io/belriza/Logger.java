/*
 * Logging contract with four levels, each taking optional structured fields, with a throwable also
 * accepted by error. It also covers numeric metrics, the current user and install ids, and the
 * sampling rules that govern logs and metrics.
 */
package io.belriza;

import java.util.UUID;

/** The SDK's logger; the builder's default is ConsoleLogger. */
public interface Logger {
    void debug(String message);

    void debug(String message, LoggerFields fields);

    void info(String message);

    void info(String message, LoggerFields fields);

    void warn(String message);

    void warn(String message, LoggerFields fields);

    void error(String message);

    void error(String message, LoggerFields fields);

    void error(String message, Throwable throwable);

    void error(String message, Throwable throwable, LoggerFields fields);

    void publishMetric(Metric metric, double value, LoggerFields fields);

    void setUser(UUID userId, UUID installId);

    void setLogAndMetricRules(SamplingConfig config);
}
