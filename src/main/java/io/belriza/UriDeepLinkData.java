/*
 * Deep-link data that wraps one Uri and returns it unchanged from getUri.
 */
package io.belriza;

import android.net.Uri;

public class UriDeepLinkData implements DeepLinkData {
    public final Uri uri;

    public UriDeepLinkData(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
