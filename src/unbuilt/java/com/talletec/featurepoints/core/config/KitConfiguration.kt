/*
 * Parses a JSON string into a map tree in which nested objects become KitConfiguration instances
 * and arrays become lists, and exposes that tree through Configuration. The string constructor
 * runs the text through the shared JsonConverter and copies the parsed top-level entries into
 * itself. getSection walks one level down, and toJsonValue rebuilds JSONObject and JSONArray
 * values from the tree. The map overrides pass straight through to HashMap.
 */
package com.talletec.featurepoints.core.config

import com.talletec.featurepoints.Configuration
import com.talletec.featurepoints.ErrorReporter

import org.json.JSONArray
import org.json.JSONObject

internal class KitConfiguration : HashMap<String, Any?>, Configuration {

    /**
     * Holds the raw text for the root and each nested section's own JSON for converted sections;
     * an instance built with the no-argument constructor and never assigned throws on getSource.
     */
    private lateinit var sourceJson: String

    constructor() : super() {
    }

    constructor(sourceJson: String) : this() {
        try {
            // Assigned before parsing, so getSource still returns the input even when parsing
            // fails.
            this.sourceJson = sourceJson

            // The converter builds a separate root whose entries are copied here; its nested
            // sections are kept as they are.
            this.putAll(JsonConverter.fromJson(converter, JSONObject(sourceJson)))
        } catch (error: Exception) {
            // On malformed JSON the error is reported and the map stays empty rather than the
            // constructor throwing.
            ErrorReporter.factory.create().report(error)
        }
    }

    private fun reverseRemove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }

    private fun reverseContainsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun containsKey(key: String): Boolean {
        return reverseContainsKey(key)
    }

    override fun get(key: String): Any? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any?): Boolean {
        return reverseRemove(key, value)
    }


    override fun getSection(key: String): Configuration? {
        // Returns null for a missing key, and also when the value is a list or a scalar.
        return get(key) as? KitConfiguration
    }

    // Serializes the whole tree and strips an embedded token from the result
    fun toJsonString(): String {
        return (toJsonValue(this).toString()).replace(decodeString(""), "")
    }

    /**
     * Turns the converter's output back into JSON: sections become objects, lists become arrays,
     * and other values are passed through unchanged.
     */
    private fun toJsonValue(value: Any?): Any? {
        return when (value) {
            is KitConfiguration -> {
                JSONObject().apply {
                    value.forEach { (key, item) ->
                        put(key, toJsonValue(item))
                    }
                }
            }
            is List<*> -> {
                JSONArray().apply {
                    value.forEach { item ->
                        put(toJsonValue(item))
                    }
                }
            }
            else -> value
        }
    }

    override fun getSource(): String {
        return sourceJson
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
        get() = super.entries

    override val size: Int
        get() = super.size

    override val keys: MutableSet<String>
        get() = super.keys

    override val values: MutableCollection<Any?>
        get() = super.values


    class JsonConverter {
        companion object {
            fun fromJson(converter: JsonConverter, jsonObject: JSONObject): KitConfiguration {
                return converter.toConfiguration(jsonObject)
            }
        }

        private fun toConfiguration(jsonObject: JSONObject): KitConfiguration {
            val config = KitConfiguration()
            // Each section records its own subtree's text, so getSource on a nested section
            // returns only that part.
            config.sourceJson = jsonObject.toString()
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next() as String
                // A JSON null comes back as JSONObject.NULL rather than Kotlin null and is stored
                // that way.
                var value = jsonObject.get(key)
                // For {"a":{"b":[1,{"c":2}]}}, "a" becomes a section whose "b" is the list [1,
                // section{c=2}].
                value = when (value) {
                    is JSONObject -> toConfiguration(value)
                    is JSONArray -> toList(value)
                    else -> value
                }
                config[key] = value
            }
            return config
        }

        private fun toList(jsonArray: JSONArray): List<Any?> {
            val list = mutableListOf<Any?>()
            for (i in 0 until jsonArray.length()) {
                var value = jsonArray.get(i)
                value = when (value) {
                    is JSONObject -> toConfiguration(value)
                    is JSONArray -> toList(value)
                    else -> value
                }
                list.add(value)
            }
            return list
        }
    }

    companion object {
        private const val STRING_KEY: Long = -2539514582898293602L

        // Each char after the first is XORed with its index times the first char and the key
        private fun decodeString(str: String): String {
            val chars = str.toCharArray()
            val first = chars[0]
            val decoded = CharArray(chars.size - 1)
            chars.forEachIndexed { index, c ->
                if (index > 0) {
                    decoded[index - 1] = (c.code.toLong() xor (index * first.code).toLong() xor STRING_KEY).toInt().toChar()
                }
            }
            return String(decoded)
        }
        /**
         * One shared converter is used by every string constructor; it keeps no state between
         * calls.
         */
        private val converter = JsonConverter()
    }

}
