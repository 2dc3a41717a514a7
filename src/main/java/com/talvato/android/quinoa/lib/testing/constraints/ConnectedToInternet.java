package com.talvato.android.quinoa.lib.testing.constraints;

import android.Manifest;
import android.content.pm.PackageManager;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;

public class ConnectedToInternet implements TestingConstraint {
    private final QuinoaContext quinoaContext;
    private final DeviceServices deviceServices;

    public ConnectedToInternet(QuinoaContext quinoaContext, DeviceServices deviceServices) {
        this.quinoaContext = quinoaContext;
        this.deviceServices = deviceServices;
    }

    @Override
    public boolean isSatisfied() {
        return quinoaContext.getContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                && deviceServices.isConnectionValid();
    }

    @Override
    public String getErrorMessage() {
        return "No internet connection.";
    }
}
