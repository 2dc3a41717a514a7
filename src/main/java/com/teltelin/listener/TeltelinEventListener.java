/*
 * Callbacks for click, start, completion, user rejection and not-eligible events, each receiving
 * an origin id.
 */
package com.teltelin.listener;

public interface TeltelinEventListener {

    void onClick(String originId);

    void onStart(String originId);

    void onComplete(String originId);

    void onUserReject(String originId);

    void onUserNotEligible(String originId);
}
