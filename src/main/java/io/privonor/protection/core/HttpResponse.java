package io.privonor.protection.core;

/**
 * Simple class to keep the result of a network call.
 *
 */
public class HttpResponse {
    /**
     * Response code from HTTP response
     */
    public final int code;
    /**
     * Response body from HTTP response
     */
    public final String body;
    /**
     * Contains the error, if the network call failed
     */
    public final HttpStatusException error;

    /**
     * Constructor to initialize {@link HttpResponse}.
     */
    public HttpResponse(int code, String body, HttpStatusException error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }


    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", response='" + body + '\'' +
                ", errorResponse=" + error +
                ", headers=" + null +
                '}';
    }
}
