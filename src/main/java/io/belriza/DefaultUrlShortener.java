/*
 * Performs no shortening: shorten wraps the given URL itself in a CompletedFuture.
 */
package io.belriza;

import java.util.concurrent.Future;

public class DefaultUrlShortener implements UrlShortener {

    @Override
    public Future<String> shorten(String url) {
        return new CompletedFuture<String>(url);
    }
}
