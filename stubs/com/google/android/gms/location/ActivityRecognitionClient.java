// Stand-in for Google Play services' ActivityRecognitionClient (the Play services app is not on this machine).
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognitionClient {
    final Context context;

    ActivityRecognitionClient(Context context) {
        this.context = context;
    }
}
