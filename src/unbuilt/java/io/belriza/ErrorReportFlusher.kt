/*
 * Gathers stored instrument error reports and sends them through InstrumentUtility.sendReports
 * when the feature callback reports that the feature is enabled. The object also serves as an
 * identity ErrorMapper, so inside a PromiseTask rejections pass through unchanged. As an object
 * parser, it delegates to CrashlyticsReportJsonTransform.
 */
package io.belriza

import android.util.JsonReader
import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.errorreport.ErrorReportData
import com.facebook.internal.instrument.errorreport.`ErrorReportHandler$$ExternalSyntheticLambda0`
import com.facebook.internal.instrument.errorreport.`ErrorReportHandler$$ExternalSyntheticLambda1`
import com.facebook.login.`DeviceAuthDialog$$ExternalSyntheticLambda3`
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform
import io.belriza.PromiseTask.ErrorMapper
import java.util.Collections
import org.json.JSONArray

object ErrorReportFlusher : ErrorMapper, CrashlyticsReportJsonTransform.ObjectParser<Any?>, FeatureManager.Callback {
    override fun call(throwable: Throwable?): Throwable? {
        return throwable
    }

    override fun onCompleted(enabled: Boolean) {
        // Nothing is sent unless the feature is enabled, automatic app event logging is on and
        // data processing is not restricted.
        if (!enabled || !FacebookSdk.getAutoLogAppEventsEnabled() || Utility.isDataProcessingRestricted()) {
            return
        }

        val reportsDirectory = InstrumentUtility.getInstrumentReportDir()
        // A missing report directory yields an empty array, so nothing is collected.
        val listFiles = reportsDirectory?.listFiles(`ErrorReportHandler$$ExternalSyntheticLambda0`.INSTANCE) ?: arrayOf()
        val files = ArrayList<ErrorReportData>()

        for (file in listFiles!!) {
            val crashData = ErrorReportData(file)
            // Reports that lack an error message or a timestamp are skipped.
            if (crashData.errorMessage != null && crashData.timestamp != null) {
                files.add(crashData)
            }
        }

        Collections.sort(files, `ErrorReportHandler$$ExternalSyntheticLambda1`.INSTANCE)

        // At most 1000 reports are sent at once
        val jsonArgs = JSONArray()
        // With 1500 valid reports, only the first 1000 in sorted order go into jsonArgs, while the
        // callback below is built from the full list.
        for (index in 0 until files.size) {
            if (index >= 1000) {
                break
            }
            jsonArgs.put(files[index])
        }

        InstrumentUtility.sendReports("error_reports", jsonArgs, `DeviceAuthDialog$$ExternalSyntheticLambda3`(files))
    }

    override fun parse(reader: JsonReader?): Any? {
        return CrashlyticsReportJsonTransform.`$r8$lambda$4s8CoJuYX6GniCnSQ9blv_x0UAE`(reader)
    }
}
