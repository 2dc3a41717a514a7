package com.teltelin.internal

import android.content.Context
import java.lang.ref.WeakReference

/** Teltelin's state once it is ready: its config, and the context held weakly. */
class ReadyState(val config: InitConfig, val context: WeakReference<Context>)
