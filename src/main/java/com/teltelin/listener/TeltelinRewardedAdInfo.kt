package com.teltelin.listener

/**
 * Metadata and reward information from a rewarded ad.
 *
 * @property points Number of points earned for this ad
 * @property currency Currency or credit type earned
 * @property placement Identifier of the rewarded ad placement
 * @property type The ad format of the rewarded ad
 * @property skippable Whether this ad could be skipped during playback
 */
data class TeltelinRewardedAdInfo(
    val points: Int,
    val currency: String,
    val placement: String,
    val type: TeltelinRewardedAdType,
    val skippable: Boolean
) : TeltelinRewardedInfo
