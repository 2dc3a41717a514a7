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
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        referrer = client.getInstallReferrer();
                        // The connection is closed only on the OK path; other response codes leave
                        // it open.
                        client.endConnection();
                    } catch (Throwable e) {
                        promise.reject(e);
                        return;
                    }
                }
                promise.resolve(referrer);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A dropped connection resolves with null; a promise that has already settled
                // ignores this.
                promise.resolve(null);
            }
        });
    }
}
