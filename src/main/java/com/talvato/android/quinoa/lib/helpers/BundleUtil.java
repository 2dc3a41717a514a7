/*
 * Turns a Bundle into a PersistableBundle, copying key by key only the values whose type the
 * target can hold.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.os.Bundle;
import android.os.PersistableBundle;

public final class BundleUtil {
    private BundleUtil() {
    }

    /**
     * Copies the values that a PersistableBundle can hold; others are left out.
     */
    public static PersistableBundle toPersistableBundle(Bundle bundle) {
        PersistableBundle result = new PersistableBundle();
        // A null bundle gives an empty result, not null.
        if (bundle == null) {
            return result;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Values of any other type, such as a Float, an array, a nested Bundle or null, fail
            // every instanceof test and are dropped: {a=1, b=2.5f, c="x"} gives {a=1, c="x"}.
            if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                result.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                result.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                result.putString(key, (String) value);
            }
        }
        return result;
    }
}
