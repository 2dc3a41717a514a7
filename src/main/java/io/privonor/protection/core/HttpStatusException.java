/*
 * Exception carrying an HTTP status code and, optionally, an error body.
 */
package io.privonor.protection.core;

public class HttpStatusException extends Exception {
    public final int code;
    public String errorBody;

    public HttpStatusException(String msg) {
        super(msg);
        // The message-only constructors fix code at -998 and leave errorBody null.
        this.code = -998;
    }

    public HttpStatusException(String msg, Throwable cause) {
        super(msg, cause);
        this.code = -998;
    }

    public HttpStatusException(String msg, String errorBody, int code) {
        super(msg);
        this.code = code;
        this.errorBody = errorBody;
    }


    @Override
    public String toString() {
        // With code 404 and errorBody "x", the text is HttpStatusException{code=404,
        // errorBody='x'} followed by a quote and Throwable's own toString.
        final StringBuilder sb = new StringBuilder("HttpStatusException{code=").append(code)
                .append(", errorBody='").append(errorBody).append('\'')
                .append('}');
        sb.append('\'').append(super.toString());
        return sb.toString();
    }
}
