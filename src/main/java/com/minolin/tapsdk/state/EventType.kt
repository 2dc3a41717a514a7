package com.minolin.tapsdk.state

/** Kind of an event reported to the orchestrator page, sent by ordinal. */
enum class EventType { ERROR }
