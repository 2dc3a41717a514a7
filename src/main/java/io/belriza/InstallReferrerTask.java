/*
 * Queries the Play install referrer service and settles the promise with the outcome. On an OK
 * setup response it reads the referrer details. Any other code resolves with null, and an error
 * thrown while reading rejects. The connection is ended in both setup paths, and a service
 * disconnect resolves with null.
 */
package io.belriza;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerTask implements Task2<ReferrerDetails> {
    public final Context context;

    public InstallReferrerTask(Context context) {
        this.context = context;
    }

    @Override
    public void execute(final Promise<ReferrerDetails> promise) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                ReferrerDetails referrer = null;
                // Non-OK codes are not treated as errors here: referrer stays null and is resolved
                // as such.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        referrer = client.getInstallReferrer();
                        // The connection is closed on every response code, including when
                        // fetching the referrer fails.
                    } catch (Throwable e) {
                        client.endConnection();
                        promise.reject(e);
                        return;
                    }
                }
                client.endConnection();
                promise.resolve(referrer);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // This path does not call endConnection; it only resolves with null.
                promise.resolve(null);
            }
        });
    }
}
