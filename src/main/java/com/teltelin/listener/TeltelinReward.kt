package com.teltelin.listener

/**
 * Interface definition for an object containing information about a reward.
 */
interface TeltelinReward {
    val points: Int
    val currency: String
    val placementId: String
}
