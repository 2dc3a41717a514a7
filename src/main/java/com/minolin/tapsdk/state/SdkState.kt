/*
 * Stages of SDK initialization, their lowercase names kept as written.
 */
package com.minolin.tapsdk.state

enum class SdkState { initializing, initialized, initialization_failed }
