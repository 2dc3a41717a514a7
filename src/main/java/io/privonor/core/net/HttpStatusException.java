/*
 * An exception that carries an HTTP status code and, optionally, the response body of a failed
 * request.
 */
package io.privonor.core.net;

public class HttpStatusException extends Exception {
    public String errorBody;
    public final int statusCode;

    public HttpStatusException(String message, String errorBody, int statusCode) {
        super(message);
        this.statusCode = statusCode;
        this.errorBody = errorBody;
    }

    @Override
    public String toString() {
        // Produces, for example, HttpStatusException{code=404, errorBody='x'}' followed by the
        // base Throwable text of class name and message.
        return "HttpStatusException{code=" + this.statusCode + ", errorBody='" + this.errorBody + '\'' + '}' + '\'' + super.toString();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpStatusException(String message) {
        super(message);
        // Constructors without an explicit code use -998. Only the first constructor sets
        // errorBody, so it stays null in the others.
        this.statusCode = -998;
    }

    public HttpStatusException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpStatusException(Throwable cause) {
        super(cause);
        this.statusCode = -998;
    }

    public HttpStatusException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = -998;
    }
}
