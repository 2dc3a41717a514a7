/*
 * Provides the base for kit managers: construction builds settings, a configuration store,
 * preferences, a task registry and an error tracker in declaration order, with settings,
 * connection, tag set and tasks supplied by the subclass. start acts only when the stored session
 * key differs from the current one. It then parses the stored configuration, deletes cached task
 * files, flushes the tracker, syncs configuration and records the new keys.
 */
package com.talletec.featurepoints

import android.content.Context
import com.talletec.featurepoints.core.config.KitConfiguration
import com.talletec.featurepoints.core.log.Logger
import java.io.File
import java.util.Date

/**
 * Abstract entry point to kit functionality.
 * @property context application context
 */
abstract class IManager(val context: Context) {
    protected val logger = Logger()

    /**
     * createSettings runs inside the base constructor, before any subclass property is
     * initialized, so an override must not read its own fields.
     */
    protected val settings: KitSettings = createSettings()

    private val store = ConfigStore.Factory.create(context, settings)
    protected val prefs = PrefsStore(context, settings.offset)

    init {
        // Key names are configured as one delimited string; whitespace is ignored
        val keyNames: String = settings.keyNames.filter { !it.isWhitespace() }
        // Runs after prefs exists and before registry and tracker are built, since Kotlin executes
        // initializers and init blocks in declaration order.
        PrefsStore.setKeyNames(keyNames.split(decodeString(257, 1, '\u9165').intern()))
    }

    protected val registry =
        TaskRegistry(context, settings, createTagSet(), prefs)
    protected val tracker = ErrorReporter.TrackerFactory.create(createConnection())

    /**
     * Lifecycle method to stop concrete manager
     */
    open fun stop() {
        // The base version only builds a string from the key table; subclasses do their shutdown
        // after calling it.
        decodeString(0, 16, '\u0000').intern()
    }

    companion object {
        private var keyMask: Long = 2654280301350124478L
        private var keyChars: CharArray = charArrayOf()

        /**
         * Each output char is keyChars[indexStart + i] XORed with i * keyMask and then with the
         * given char, truncated to 16 bits; indexStart + length must stay within keyChars.
         */
        private fun decodeString(indexStart: Int, length: Int, xor: Char): String {
            val result: CharArray = CharArray(length)

            for (i: Int in 0 until length) {
                val mask: Long = (i * keyMask)
                val index: Int = indexStart + i
                val xor2: Int = keyChars[index].code
                val xor1: Long = xor2.toLong()
                val z1: Long = xor1 xor mask
                     val z2: Long = z1 xor xor.code.toLong()
                result[i] = z2.toInt().toChar()
            }

            return String(result)
        }

        @JvmStatic
        protected fun computeNextRun(task: ScheduledTask, isExpired: Boolean, duration: Long, time: Long) {
            val lastRun: Long = task.lastRun
            val spaceBetween: Long = time - lastRun
            // remaining reduces to lastRun, so nextRunDate is lastRun + duration: lastRun 1000,
            // time 5000, duration 300 give spaceBetween 4000, remaining 1000, nextRunDate 1300.
            val remaining: Long = time - spaceBetween
            val nextRunDate: Long = remaining + duration

            // An expired task builds a Date from the duration alone, otherwise from the next run
            // time; nothing is returned.
            if (isExpired) {
                decodeString(60, 29, '\u509a').intern()
                val log: Any = Date(duration)
            } else {
                decodeString(89, 25, '\u0000').intern()
                val log: Any = Date(nextRunDate)
            }
        }
    }

    private fun isUpdateNeeded(): Boolean {
        val editor = prefs.editor()
        val key: String = PrefsStore.decodeString(77, 11, '\u0000').intern()

        val ds = editor.getString(key, "")
        val notEquals: Boolean = ds != settings.sessionKey
        return notEquals
    }

    /**
     * Main lifecycle method.
     * When the stored session key differs, loads the stored configuration, removes stale cached files
     * and stores the current keys.
     */
    open fun start() {
        if (isUpdateNeeded()) {
            val dr: Result<ByteArray> = store.load()
            if (dr.isValid()) {
                try {
                    // isValid was checked, so data is expected here; a parse failure releases the
                    // loaded result instead of propagating.
                    val bytes: ByteArray = dr.data!!
                    val read: String = String(bytes, Charsets.UTF_8)
                    KitConfiguration(read)
                } catch (e: Exception) {
                    decodeString(16, 27, '\u0000').intern()
                    e.message
                    dr.release()
                }
            }
            val cacheDirs: ArrayList<String> = ArrayList<String>()
            for (task: ScheduledTask in tasks) {
                val key: String = ConfigStore.Factory.keyFor(prefs.prefix(), task.spec.name)
                cacheDirs.add(key)
            }

            // Files are purged only when the prefs prefix no longer matches the user key; a file
            // goes when its name starts with a task prefix plus an underscore, and a missing
            // directory yields no files.
            if (prefs.prefix() != settings.userKey) {
                val cacheDirStr: String = store.directory
                val cacheDir = File(cacheDirStr)
                val files: Array<File> = cacheDir.listFiles() ?: emptyArray()
                for (file: File in files) {
                    for (fileTempPrefix: String in cacheDirs) {
                        val fileGeneratedName: String = file.name
                        if (fileGeneratedName.startsWith(fileTempPrefix + '_')) {
                            file.delete()
                        }
                    }
                }

                val editor2 = prefs.editor()
                val key1: String = PrefsStore.decodeString(140, 11, '\u1f81').intern()
                 editor2.putString(key1, settings.userKey)
            }

            ErrorReporter.TrackerFactory.current().flush()
            val sync = ConfigSync(context, prefs.editor())
            sync.sync()

            val editor3 = prefs.editor()
            val key2: String = PrefsStore.decodeString(77, 11, '\u0000').intern()

            // Writing the session key last means that if an earlier step throws, isUpdateNeeded
            // stays true and the update repeats on the next start.
            editor3.putString(key2, settings.sessionKey)
        }
    }

    abstract fun createSettings(): KitSettings

    abstract fun createConnection(): Connection

    protected abstract fun createTagSet(vararg tags: String): TagSet

    abstract val tasks: List<ScheduledTask>
}
