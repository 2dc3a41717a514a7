/*
 * Callbacks for an ad unit being opened, closed, or failing to show with a TeltelinException.
 */
package com.teltelin.listener;

public interface TeltelinShowListener {

    void onOpened(String adUnit);

    void onClosed(String adUnit);

    void onShowFailed(String adUnit, TeltelinException exception);

}
