package com.talvato.android.quinoa.lib.verification;

public interface ILocationPullerCallback {
    void onLocationResult(boolean isLocationNotNull);

    void onLocationUnavailability();
}
