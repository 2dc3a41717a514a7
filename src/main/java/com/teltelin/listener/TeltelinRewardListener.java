package com.teltelin.listener;

/**
 * Each reward arrives as a TeltelinReward, with its points, currency and placement id.
 */
public interface TeltelinRewardListener {
    void onRewardReceived(TeltelinReward reward);
}
