package com.teltelin.listener

/**
 * Represents ad-specific reward data from a Teltelin rewarded ad.
 *
 * Implements [TeltelinReward] to provide reward information for ad-based
 * monetization events.
 *
 * @see TeltelinReward For reward fields
 */
data class TeltelinAdReward(
    override val points: Int,
    override val currency: String,
    override val placementId: String
) : TeltelinReward
