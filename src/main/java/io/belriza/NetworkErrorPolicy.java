/*
 * Retry policy that treats network-unreachable and unknown-host failures anywhere in the cause
 * chain as unrecoverable, and defers all other errors to the default classifier.
 */
package io.belriza;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.net.UnknownHostException;

public class NetworkErrorPolicy implements RetryPolicy {
    public static final RetryPolicy INSTANCE = new NetworkErrorPolicy();

    public static RetryPolicy getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean unrecoverable(Throwable throwable) {
        if (isNetworkError(throwable)) {
            return true;
        } else {
            return DefaultErrorClassifier.getInstance().unrecoverable(throwable);
        }
    }

    /**
     * Walks the cause chain recursively and returns false at null. An ErrnoException decides on
     * its own errno without looking at further causes.
     */
    public static boolean isNetworkError(Throwable e) {
        if (e == null) {
            return false;
        }
        if (e instanceof ErrnoException) {
            return ((ErrnoException) e).errno == OsConstants.ENETUNREACH;
        }
        if (e instanceof UnknownHostException) {
            return true;
        }
        return isNetworkError(e.getCause());
    }
}
