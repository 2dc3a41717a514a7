package com.talvato.android.quinoa.lib.testing.constraints;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talvato.android.quinoa.lib.preferences.MultiProcessSharedPreferencesProvider;

public class MultiProcessProviderRegistered implements TestingConstraint {
    private final Context context;

    public MultiProcessProviderRegistered(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSatisfied() {
        try {
            context.getPackageManager().getProviderInfo(new ComponentName(context, MultiProcessSharedPreferencesProvider.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getErrorMessage() {
        return MultiProcessSharedPreferencesProvider.class.getName() + " is not registered in AndroidManifest.xml.";
    }
}
