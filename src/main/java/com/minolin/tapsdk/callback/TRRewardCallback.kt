package com.minolin.tapsdk.callback

/** Reward callback handed to initialize; the SDK's code calls none of its members. */
interface TRRewardCallback
