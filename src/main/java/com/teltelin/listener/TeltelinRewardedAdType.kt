package com.teltelin.listener

/** The ad format of a rewarded ad. */
enum class TeltelinRewardedAdType {
    VIDEO,
    PLAYABLE
}
