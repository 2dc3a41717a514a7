package com.teltelin.listener;

/**
 * Each reward arrives as a TeltelinReward, an interface that declares no members.
 */
public interface TeltelinRewardListener {
    void onRewardReceived(TeltelinReward reward);
}
