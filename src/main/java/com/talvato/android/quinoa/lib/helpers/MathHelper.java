package com.talvato.android.quinoa.lib.helpers;

public final class MathHelper {
    private MathHelper() {
    }

    /**
     * Widens through the float's decimal text, so 0.1f gives 0.1 rather than 0.10000000149.
     */
    public static double toDouble(float value) {
        return Double.parseDouble(Float.toString(value));
    }
}
