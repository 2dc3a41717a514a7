package io.privonor.sdk;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the internal data partition.
 */
public final class DeviceStorage {
    private DeviceStorage() {
    }

    public static Long getFreeStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
