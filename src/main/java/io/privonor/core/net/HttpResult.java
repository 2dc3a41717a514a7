package io.privonor.core.net;

/**
 * Simple class to keep the result of a network call.
 *
 */
public class HttpResult {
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
     * Constructor to initialize {@link HttpResult}.
     */
    public HttpResult(int code, String body, HttpStatusException error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }

    /**
     * @return true, only if the response code is in the 2xx range
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        // The headers field is always printed as null.
        return "Result{" +
                "code=" + code +
                ", response='" + body + '\'' +
                ", errorResponse=" + error +
                ", headers=" + null +
                '}';
    }
}
