/*
 * Obtains the app set ID from Google Play services and hands it to a Promise, resolving with null
 * instead of failing when the lookup cannot complete. execute starts the asynchronous AppSet task
 * and returns at once. The promise is resolved later from whichever listener fires, or immediately
 * from the catch block if getting the client or starting the task throws. The logger records each
 * failure with its cause.
 */
package io.belriza;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class AppSetIdFetcher implements Task2<AppSetIdInfo> {
    public final Context context;
    public final Logger logger;

    public AppSetIdFetcher(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void execute(final Promise<AppSetIdInfo> promise) {
        // Covers the synchronous setup, such as getting the client, apart from errors the task
        // reports later through the failure listener.
        try {
            final AppSetIdClient client = AppSet.getClient(context);
            final Task<AppSetIdInfo> appSetIdTask = client.getAppSetIdInfo();
            appSetIdTask
                    .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                        @Override
                        public void onSuccess(final AppSetIdInfo appSetIdInfo) {
                            promise.resolve(appSetIdInfo);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(final Exception e) {
                    logger.error("Failed to read appSet id", e);
                    promise.resolve(null);
                }
            });
        } catch (Throwable e) {
            // Any failure resolves the promise without an id
            logger.error("Failed to read appSet id", e);
            promise.resolve(null);
        }
    }
}
