/*
 * Builds the settings, task list and connection for a job-based kit manager whose work repeats
 * through a periodic work request. getTasks makes two task registries that share settings and
 * prefs but get different tag sets from TagCatalog. Settings strings come from decodeString, which
 * reads the companion's shared decodeTable. getInstance keeps the first instance it creates and
 * returns it on later calls.
 */
package com.talletec.featurepoints

import android.content.Context
import androidx.work.PeriodicWorkRequest
import java.util.concurrent.TimeUnit

/**
 * Job-based kit manager whose tasks run through a periodic work request.
 */
class AppsManager(
    context: Context
) : JobBasedKitManager(context) {
    /**
     * 900000 ms is 15 minutes; getWorkRequestBuilder hands back this same builder on every call.
     */
    private val workBuilder = PeriodicWorkRequest.Builder(TaskExecutorWorker::class.java, 900000L, TimeUnit.MILLISECONDS)

    override fun getWorkRequestBuilder(): PeriodicWorkRequest.Builder = workBuilder

    override fun createSettings(): KitSettings {
        logger
        decodeString(17, '\u0000', 52).intern()
        // The tenth and eleventh values both decode length 5 at offset 156 before toBoolean, so
        // they are always equal.
        return KitSettings(
            decodeString(9, '\u0000', 69).intern(),
            decodeString(7, '\u0000', 78).intern(),
            decodeString(3, '\ufe41', 85).intern(),
            decodeString(4, '\u0000', 88).intern(),
            decodeString(4, '\u976e', 92).intern(),
            decodeString(4, '\u0000', 96).intern(),
            decodeString(29, '\u0000', 100).intern(),
            decodeString(15, '\u0000', 129).intern(),
            decodeString(12, '\u70f3', 144).intern(),
            decodeString(5, '\u0000', 156).intern().toBoolean(),
            decodeString(5, '\u0000', 156).intern().toBoolean(),
            decodeString(14, '\u0000', 161).intern(),
            decodeString(7, '\u0000', 175).intern()
        )
    }

    override fun getTasks(): List<ScheduledTask> {
        val primaryRegistry = TaskRegistry(
            context = context,
            settings = settings,
            tagSet = createTagSet(TagCatalog.primaryTags(context)),
            prefs = prefs
        )
        val secondaryRegistry = TaskRegistry(
            context = context,
            settings = settings,
            tagSet = createTagSet(TagCatalog.secondaryTags(context)),
            prefs = prefs,
        )
        // The tasks are listed secondary first, then primary, then a fresh connection.
        return arrayListOf(
            SecondaryTagTask(secondaryRegistry),
            PrimaryTagTask(primaryRegistry),
            createConnection()
        )
    }

    override fun createConnection() = Connection(
        registry = registry,
        featureKeys = FeatureCatalog.Feature.values().map {
            it.spec.key
        },
        clearState = this::clearState
    )

    override fun isUpdateNeeded() {
        // The job id is registered before the base class runs its own check.
        JobRegistry.register(jobConfig.id)
        super.isUpdateNeeded()
    }

    override fun clearState() {
        super.clearState()
        logger
        decodeString(32, '\u0000', 0).intern()
    }

    /**
     * Prefs are copied as a snapshot when the tag set is built.
     */
    override fun createTagSet(tags: Array<String>): TagSource = TagSet(
        context,
        settings.appId,
        settings.sdkId,
        settings.environmentId,
        prefs.snapshot(),
        tags
    )

    companion object {
        private var decodeTable = charArrayOf()
        private const val decodeMask = -4872327286737534635L

        private var cachedInstance: AppsManager? = null

        @JvmStatic
        fun getInstance(context: Context): AppsManager {
            val instance =
                cachedInstance ?: AppsManager(context).also {
                    cachedInstance = it
                }

            return instance
        }

        // Each char is XOR-ed with the key and a mask that grows with its position.
        private fun decodeString(length: Int, key: Char, offset: Int): String {
            val chars = CharArray(length)
            for (index in 0 until length) {
                chars[index] = (decodeTable[offset + index].code.toLong() xor (index * decodeMask) xor key.code.toLong()).toInt().toChar()
            }
            return String(chars)
        }
    }
}
