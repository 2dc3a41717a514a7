package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.ServiceController;

/**
 * Settings of the SDK's testing calls, kept in the SDK's preferences.
 */
public class TestManager {
    private final QuinoaContext quinoaContext;

    public TestManager(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    public boolean isInternationalShutoffDisabled() {
        return quinoaContext.getDefaultSharedPreferences().getBoolean(ServiceController.DISABLE_INTERNATIONAL_SHUTOFF, false);
    }

    public void disableInternationalShutoff() {
        quinoaContext.getDefaultSharedPreferences().edit().putBoolean(ServiceController.DISABLE_INTERNATIONAL_SHUTOFF, true).apply();
    }
}
