package com.teltelin.listener;

/**
 * Interface definition for an object containing information about a reward.
 */
public interface TeltelinReward {
}
