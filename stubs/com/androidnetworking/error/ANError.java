package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's ANError (com.amitshekhar.android:android-networking, not
 * served): the error of a request, with the HTTP status code (0 when there was no answer) and the
 * error body. Holds only what the project's code uses.
 */
public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;

    public ANError(Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
    }

    public ANError(String errorBody, int errorCode) {
        super("HTTP " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
