package com.teltelin.internal

/** The configuration that the SDK is made ready with; testMode picks test or live mode. */
class InitConfig(@JvmField val testMode: Boolean)
