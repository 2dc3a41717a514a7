package com.teltelin.internal

/** Teltelin's state before setReadyState. */
object UninitializedState
