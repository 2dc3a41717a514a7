package ai.calnovex.sdk

import ai.calnovex.sdk.data.CalnoVexRepository

object CalnoVex {
    /** The survey server's address: a setting that a run or test points at its own server. */
    var webUrl: String = "https://web.calnovex.ai"
    var token: String = ""
    var uid: String = ""
    /**
     * This is null until assigned, so check it before use.
     */
    var calnoVexRepo: CalnoVexRepository? = null
    var tags: MutableMap<String, Any> = mutableMapOf()
}
