/*
 * Read side of structured log fields: string keys to string values.
 */
package io.belriza;

import java.util.Map;

public interface LoggerFields {
    Map<String, String> getFields();
}
