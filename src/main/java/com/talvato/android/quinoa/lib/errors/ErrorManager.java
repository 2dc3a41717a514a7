package com.talvato.android.quinoa.lib.errors;

import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.errors.upload.fields.BacktraceLineField;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

/**
 * Responsibility is to convert exceptions in to ErrorEvents and manage the temporary storage of them for upload to Quinoa in batches.
 * Errors are kept in shared prefs.
 */

public class ErrorManager {

    /**
     * This caps the stored errors and also the number of backtrace frames kept per error.
     */
    static final int MAX_ERRORS = 5;
    static final String ERROR_STORE = "sense360_errors";
    static final String ERROR_KEY = "errors";

    public static final String UTC_TZ_ID = "UTC";
    public static final String DATE_FORMAT_QUINOA_SERVICE_COMPAT = "yyyy-MM-dd HH:mm:ss ZZ";

    /**
     * The TypeToken makes Gson build an ArrayDeque, so remove() drops the head, which is the
     * oldest entry.
     */
    private static final Type ERROR_EVENT_TYPE = new TypeToken<ArrayDeque<ErrorEvent>>() {
    }.getType();
    /**
     * The lock is static, so all instances serialize their read-modify-write of the same prefs
     * key.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences reader;
    private final String appId;
    private final String appVersion;
    private final SimpleDateFormat dateFormat;

    /**
     * Creates a manager for ErrorEvents for our app ready to record and upload exceptions.
     *
     * @param context the Quinoa context providing shared prefs and app info
     */
    public ErrorManager(QuinoaContext context) {
        reader = context.getSharedPreferences(ERROR_STORE);

        appId = context.getAppId();
        appVersion = context.getAppVersion();

        dateFormat = new SimpleDateFormat(DATE_FORMAT_QUINOA_SERVICE_COMPAT);
        // Dates are formatted in UTC, for example "2000-01-01 12:00:00 +0000".
        dateFormat.setTimeZone(TimeZone.getTimeZone(UTC_TZ_ID));
    }

    /**
     * Converts the throwable into a serializable ErrorEvent and stores it in local storage on the device to be uploaded later.
     *
     * @param exception can be any exception we have managed recently
     * @param errorType when recording an error it can also be tagged with an Error Type which is managed by ErrorType enum
     */
    public ErrorEvent recordError(Throwable exception, ErrorType errorType) {

        synchronized (LOCK) {
            // Read, append, trim, then store all happen under LOCK, so concurrent records are
            // never lost between read and write.
            Queue<ErrorEvent> errorEvents = getExistingErrors();

            // "4.2.3" is sent as the sdk version tag "sdkv:4.2.3".
            ErrorEvent errorEvent = convertToErrorEvent(exception, errorType, "4.2.3", appVersion, appId);

            errorEvents.add(errorEvent);
            if (errorEvents.size() > MAX_ERRORS) {
                // drop the oldest error
                errorEvents.remove();
            }

            storeErrors(errorEvents);

            return errorEvent;
        }
    }

    public ErrorEvent[] getErrorsAndClear() {
        synchronized (LOCK) {
            Queue<ErrorEvent> existingErrors = getExistingErrors();

            // The stored list is read before the key is removed. apply() writes asynchronously,
            // but the in-memory prefs are updated at once.
            SharedPreferences.Editor editor = reader.edit();
            editor.remove(ERROR_KEY);
            editor.apply();

            final ErrorEvent[] result = existingErrors.toArray(new ErrorEvent[existingErrors.size()]);
            return result;
        }
    }

    private Queue<ErrorEvent> getExistingErrors() {
        final String existingErrors = reader.getString(ERROR_KEY, "");
        final Queue<ErrorEvent> errorEvents;
        if (!TextUtils.isEmpty(existingErrors)) {
            errorEvents = GlobalGson.INSTANCE.fromJson(existingErrors, ERROR_EVENT_TYPE);
        } else {
            errorEvents = new ArrayDeque<>(MAX_ERRORS);
        }

        return errorEvents;
    }

    private ErrorEvent convertToErrorEvent(Throwable exception, ErrorType errorType, String sdkVersion, String appVersion, String appId) {
        final BacktraceLineField[] backtrace = convertBacktrace(exception.getStackTrace());
        // A null exception message is appended as the text "null" after the prefix.
        final String message = errorType.getPrefix() + exception.getMessage();
        final String className = exception.getClass().getSimpleName();

        return new ErrorEvent(backtrace, className, message, errorType.getTag(), sdkVersion, appVersion, appId, getFormattedDate(new Date()));
    }

    @VisibleForTesting
    protected String getFormattedDate(Date date) {
        return dateFormat.format(date);
    }

    private BacktraceLineField[] convertBacktrace(StackTraceElement[] stackTrace) {
        //give the slimmest stack trace by skipping the leading android frames, we always include just the previous line
        int i = findFirstSense360Index(stackTrace);
        // Start one frame before the first com.talvato frame. A hit at index 3 starts at 2 and
        // keeps frames 2 to 6.
        if (i > 0) {
            i--;
        }
        List<BacktraceLineField> result = new ArrayList<>(MAX_ERRORS * 2);
        //only send our top few traces
        int count = 0;
        // Keeps at most MAX_ERRORS frames. An empty stack trace gives an empty array.
        while (i < stackTrace.length && count < MAX_ERRORS) {
            StackTraceElement element = stackTrace[i];
            BacktraceLineField lineField = new BacktraceLineField(element.getFileName(), Integer.toString(element.getLineNumber()), element.getMethodName());
            result.add(lineField);
            count++;
            i++;
        }
        return result.toArray(new BacktraceLineField[result.size()]);
    }

    private int findFirstSense360Index(StackTraceElement[] stackTrace) {
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement stackTraceElement = stackTrace[i];
            if (stackTraceElement.getClassName().startsWith("com.talvato")) {
                return i;
            }
        }
        // With no com.talvato frame, the trace starts at frame 0.
        return 0;
    }

    private void storeErrors(Queue<ErrorEvent> errorEvents) {
        SharedPreferences.Editor editor = reader.edit();
        editor.putString(ERROR_KEY, GlobalGson.INSTANCE.toJson(errorEvents));
        editor.apply();
    }
}
