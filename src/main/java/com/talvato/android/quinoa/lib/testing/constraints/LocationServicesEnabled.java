package com.talvato.android.quinoa.lib.testing.constraints;

import com.talvato.android.quinoa.lib.DeviceServices;

public class LocationServicesEnabled implements TestingConstraint {
    private final DeviceServices deviceServices;

    public LocationServicesEnabled(DeviceServices deviceServices) {
        this.deviceServices = deviceServices;
    }

    @Override
    public boolean isSatisfied() {
        return deviceServices.isLocationServicesEnabled();
    }

    @Override
    public String getErrorMessage() {
        return "Location services are off. Please turn them on.";
    }
}
