/*
 * Wraps an HTTP request as a Callable so an executor can run it, choosing the code path from the
 * kind fixed at construction. Kind 0 delegates to HttpClient.execute2 and yields an HttpResult;
 * every other kind, in practice 2, runs the protection-core request inline and yields an
 * HttpResponse. Callers must therefore know which constructor was used in order to cast the
 * returned Object. Both paths report HTTP and transport failures inside the result instead of
 * throwing.
 */
package io.privonor.core.net;

import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

/**
 * Holds one of two request kinds: kind 0 is a RequestParams, 2 is a protection
 * HttpRequest. (The heartbeat kind, 1, reads Firebase internals and is not built.)
 */
public final class HttpCallable implements Callable {

    /**
     * Holds either a RequestParams or a protection HttpRequest; the kind field says which.
     */
    private final Object request;
    private final int kind;

    public HttpCallable(RequestParams request) {
        this.kind = 0;
        this.request = request;
    }

    public HttpCallable(final io.privonor.protection.core.HttpRequest request) {
        this.kind = 2;
        this.request = request;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        io.privonor.protection.core.HttpResponse httpResponse;
        // Declared outside the try so the finally block can disconnect it.
        HttpsURLConnection connection = null;
        // The constructor sets the kind, and it decides which cast below is valid.
        switch (this.kind) {
        case 0: {
            return HttpClient.execute2((RequestParams)this.request);
        }
        default: {
            final io.privonor.protection.core.HttpRequest httpRequest = (io.privonor.protection.core.HttpRequest)this.request;
            try {
                URLConnection conn = io.privonor.protection.core.HttpClient.openConnection(httpRequest);

                // A plain http URL gives a non-HTTPS connection; the exception thrown here is
                // caught below and becomes a -998 response.
                if (!(conn instanceof HttpsURLConnection)) {
                    throw new IllegalStateException("Only Https connection allowed or set allowHttp in the HttpRequest");
                }

                connection = (HttpsURLConnection) conn;

                connection.setRequestMethod(httpRequest.method);
                io.privonor.protection.core.HttpUtils.applyHeaders(httpRequest, connection);
                io.privonor.protection.core.HttpUtils.writeBody(httpRequest, connection);

                connection.connect();

                final int statusCode = connection.getResponseCode();

                // Only 2xx counts as success: 204 reads the body, while 304 or 404 take the error
                // branch with the error stream text.
                if (statusCode >= 200 && statusCode < 300) {
                    // Successful request
                    httpResponse = new io.privonor.protection.core.HttpResponse(
                            statusCode, io.privonor.protection.core.HttpClient.readResponse(connection), null);
                } else {
                    // Http response exception
                    httpResponse =
                            new io.privonor.protection.core.HttpResponse(statusCode, null, new io.privonor.protection.core.HttpStatusException(
                            "Http Error", io.privonor.protection.core.HttpUtils.readStream(connection.getErrorStream()), statusCode));
                }

            } catch (Exception e) {
                httpResponse = new io.privonor.protection.core.HttpResponse(
                        -998, null, new io.privonor.protection.core.HttpStatusException("Exception", e));
            } finally {
                // Null when opening failed; otherwise disconnected after both success and failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            break;
        }
        }
        return httpResponse;
    }

}
