/*
 * Runs the whole upload while holding EVENT_FILES_LOCK. GeneralEventLogger's current file is
 * rolled over, DirectoryLogZipper compresses the regular files, and each zipped file is posted
 * through a copy of the shared OkHttpClient that carries a QueryParamsInterceptor built from the
 * context and user id. Only after the lock is released is the verification notification built from
 * the counts.
 */
package com.talvato.android.quinoa.lib.events.uploader;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.events.DirectoryLogZipper;
import com.talvato.android.quinoa.lib.events.EventItemFileDirectory;
import com.talvato.android.quinoa.lib.events.EventItemFileTypes;
import com.talvato.android.quinoa.lib.events.EventItemTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Closes the current event file, compresses the finished event files and uploads each compressed
 * file; a file is deleted once the server accepts it. A data collection verification run, the last
 * step of that verification, shows its outcome.
 */
public class EventUploadingTask {
    /** Held while event files are changed, so that annotating and uploading never overlap. */
    public static final ReentrantLock EVENT_FILES_LOCK = new ReentrantLock();

    private static final Tracer TRACER = new Tracer("EventUploadingTask");
    private static final MediaType GZIP = MediaType.parse("application/gzip");

    private final QuinoaContext quinoaContext;

    public EventUploadingTask(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    /** @return how many files were uploaded */
    public int doJob(boolean dataCollectionVerification) {
        String userId = new UserDataManager(quinoaContext).getUserId();
        EventItemFileDirectory directory = new EventItemFileDirectory(quinoaContext.getEventDirectory(EventItemTypes.REGULAR));
        int uploaded = 0;
        boolean failed = false;
        EVENT_FILES_LOCK.lock();
        try {
            // This comes before compression, so the regular files are listed after the current one
            // is closed.
            GeneralEventLogger.INSTANCE.rolloverFile();
            new DirectoryLogZipper(directory.getDirectory(), quinoaContext.getAppId(), userId)
                    .compressDirectory(directory.getFiles(EventItemFileTypes.REGULAR), new FileUtil());
            // newBuilder keeps the shared client's pool and timeouts, and the interceptor is added
            // to this copy only, never to the singleton.
            OkHttpClient client = OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                    .addInterceptor(new QueryParamsInterceptor(quinoaContext, userId)).build();
            for (File zip : directory.getFiles(EventItemFileTypes.ZIPPED)) {
                Request request = new Request.Builder().url(QuinoaSettingsManager.getInstance().getEventUploadEndpoint())
                        .post(RequestBody.create(zip, GZIP)).build();
                try (Response response = client.newCall(request).execute()) {
                    // delete runs only after a successful response. A file that uploads but cannot
                    // be deleted counts as a failure and stays on disk.
                    if (response.isSuccessful() && zip.delete()) {
                        uploaded++;
                    } else {
                        failed = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as an IOException from execute, ends the loop, and the files not
            // yet posted stay on disk.
            TRACER.traceWarning("Event upload failed", e);
            failed = true;
        } finally {
            // The lock is released in finally, so a thrown exception cannot leave it held.
            EVENT_FILES_LOCK.unlock();
        }
        // Example: with three zips where the second gets a 500, uploaded is 2 and failed is true,
        // so the notification reads "Failed to upload events".
        if (dataCollectionVerification) {
            DataCollectionVerificationBuilder.build(quinoaContext).showNotification(failed
                    ? "Failed to upload events" : "Uploaded " + uploaded + " event files", false);
        }
        return uploaded;
    }
}
