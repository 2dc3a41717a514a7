/*
 * Reports how initialization ended: onSuccess, or onError with a TeltelinException.
 */
package com.teltelin.listener;

public interface TeltelinInitListener {

    void onSuccess();

    void onError(TeltelinException error);
}
