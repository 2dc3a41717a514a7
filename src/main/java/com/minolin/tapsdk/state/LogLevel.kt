package com.minolin.tapsdk.state

/** Level of an event reported to the orchestrator page, sent by ordinal. */
enum class LogLevel { ERROR }
