/*
 * Schedules the kit with WorkManager. start runs the base update, then enqueues one unique
 * periodic request, tagged and delayed by a value from preferences, replacing any earlier one;
 * stop cancels it by tag. runTasks reschedules each due task's job and finishes it.
 */
package com.talletec.featurepoints

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

abstract class JobBasedKitManager(context: Context) : IManager(context) {
    private val workSetup: WorkSetup = WorkSetup.create(context)

    protected abstract fun createWorkBuilder(): PeriodicWorkRequest.Builder

    override fun start() {
        super.start()
        val settings: KitSettings = createSettings()
        val delay: Long = DelayCalculator.nextDelay(prefs, settings)

        val builder: PeriodicWorkRequest.Builder = createWorkBuilder()
        val workManager: WorkManager = WorkManager.getInstance(workSetup.context)

        val tagName: String = WorkSetup.decodeString(intArrayOf(), 13).intern()
        // REPLACE cancels an enqueued request with the same unique name, so repeated starts leave
        // one schedule.
        val policy: ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.REPLACE

        val tagName2: String = WorkSetup.decodeString(intArrayOf(), 13).intern()
        val tagged: PeriodicWorkRequest.Builder = builder.addTag(tagName2)
        val delayed: PeriodicWorkRequest.Builder = tagged.setInitialDelay(delay, TimeUnit.MILLISECONDS)
        // Failed runs retry with exponential backoff starting at five minutes.
        val exponential: PeriodicWorkRequest.Builder = delayed.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5L, TimeUnit.MINUTES)
        val request: PeriodicWorkRequest = exponential.build()
        workManager.enqueueUniquePeriodicWork(tagName, policy, request)
    }

    override fun stop() {
        super.stop()
        // Built with the same arguments used to tag the request in start.
        workSetup.workManager.cancelAllWorkByTag(WorkSetup.decodeString(intArrayOf(), 13).intern())
    }

    fun clearState() {
        logger
        decodeString("", 32, true, 28, 157).intern()
    }

    companion object {
        private var keyOffset = 63

        /**
         * Each char is shifted by additionalOffset minus keyOffset, then the array is rotated left
         * by rotateIndex and optionally reversed; inputString needs at least stringLen chars and
         * rotateIndex at most stringLen.
         */
        private fun decodeString(inputString: String, stringLen: Int, useReverse: Boolean, rotateIndex: Int, additionalOffset: Int): String {
            val charArray = inputString.toCharArray()
            var resultArray = CharArray(stringLen)

            for (i in 0 until stringLen) {
                val currentChar = charArray[i]
                resultArray[i] = (currentChar.code + additionalOffset).toChar()
                var modifiedChar = resultArray[i].code
                modifiedChar -= keyOffset
                resultArray[i] = modifiedChar.toChar()
            }

            if (rotateIndex > 0) {
                val rotatedArray = resultArray.copyOf()
                val leftOffset = stringLen - rotateIndex
                // For "abcde" with rotateIndex 2, leftOffset is 3, giving "cdeab".
                System.arraycopy(rotatedArray, 0, resultArray, leftOffset, rotateIndex)
                System.arraycopy(rotatedArray, rotateIndex, resultArray, 0, leftOffset)
            }

            if (useReverse) {
                val sourceArray = resultArray
                resultArray = CharArray(stringLen) { i -> sourceArray[stringLen - i - 1] }
            }

            return String(resultArray)
        }
    }

    fun runTasks() {
        for (task in tasks) {
            val taskSpecName = task.spec.name
            val delay = prefs.delayFor(taskSpecName)
            val currentTime = System.currentTimeMillis()
            val lastRun = task.lastRun
            val duration = delay

            // Expired once now reaches lastRun + delay: with lastRun 1000 and delay 500, now 1400
            // is not expired, 1500 is.
            val isExpired = if (currentTime < lastRun + duration) {
                false
            } else {
                true
            }

            computeNextRun(task, isExpired, delay, currentTime)

            // A delay of -1 always reschedules; any other delay reschedules only expired tasks.
            if (delay != -1L) {
                if (isExpired) {
                    task.job().reschedule()
                }
            } else {
                task.job().reschedule()
            }

            tracker.report()

            // Every task reports and finishes its job, rescheduled or not.
            task.job().finish()
        }
    }
}
