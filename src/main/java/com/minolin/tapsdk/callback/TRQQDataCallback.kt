package com.minolin.tapsdk.callback

/** Quick-questions data callback handed to initialize; the SDK's code calls none of its members. */
interface TRQQDataCallback
