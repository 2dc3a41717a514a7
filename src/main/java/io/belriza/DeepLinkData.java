package io.belriza;

import android.net.Uri;

public interface DeepLinkData {
    Uri getUri();
}
