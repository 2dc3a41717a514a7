// Stand-in for Google Play services' GoogleApiClient (the Play services app is not on this machine).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
            };
        }
    }
}
