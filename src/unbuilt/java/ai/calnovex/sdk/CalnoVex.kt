package ai.calnovex.sdk

import ai.calnovex.sdk.data.CalnoVexRepository

object CalnoVex {
    var token: String = ""
    var uid: String = ""
    /**
     * This is null until assigned, so check it before use.
     */
    var calnoVexRepo: CalnoVexRepository? = null
    var tags: MutableMap<String, Any> = mutableMapOf()
}
