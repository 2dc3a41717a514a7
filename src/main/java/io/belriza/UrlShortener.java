/*
 * Asynchronous shortening: the returned Future later yields the result string.
 */
package io.belriza;

import java.util.concurrent.Future;

public interface UrlShortener {
    Future<String> shorten(String url);
}
