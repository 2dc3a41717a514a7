/*
 * Checked exception that wraps the cause of a failed HTTP request.
 */
package io.belriza;

public class HttpRequestException extends Exception {
    public HttpRequestException(Exception cause) {
        super("HTTP request failed", cause);
    }
}
