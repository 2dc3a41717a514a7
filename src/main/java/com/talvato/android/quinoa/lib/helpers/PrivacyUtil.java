package com.talvato.android.quinoa.lib.helpers;

import android.location.Location;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.obfuscation.LocationObfuscator;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;

import java.util.Calendar;

public final class PrivacyUtil {
    private static final double LOCATION_COORD_DECIMALS = 2;
    private static final double LOCATION_COORD_MULTIPLIER = Math.pow(10, LOCATION_COORD_DECIMALS);

    private static final int LOC_CLEAR_START_HOUR = 8;
    private static final int LOC_CLEAR_END_HOUR = 19;

    private PrivacyUtil() {
    }

    public static ObfuscatedLocation obfuscateLocation(QuinoaContext quinoaContext, Location location) {
        PersonalizedPlacesManager personalizedPlacesManager = new PersonalizedPlacesManager(quinoaContext);
        Location homeLocation = personalizedPlacesManager.loadHomePlace().getLocation();

        LocationObfuscator locationObfuscator = new LocationObfuscator(homeLocation, 333);
        return locationObfuscator.attemptToObfuscate(location);
    }

    public static ObfuscatedLocation obfuscateLocation(QuinoaContext quinoaContext, final double latitude, final double longitude) {
        Location locationToObfuscate = new Location("");
        locationToObfuscate.setLatitude(latitude);
        locationToObfuscate.setLongitude(longitude);
        return obfuscateLocation(quinoaContext, locationToObfuscate);
    }

    public static double obfuscateCoordinate(Calendar calendar, double coordinate) {
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        boolean isDaytime = (hourOfDay >= LOC_CLEAR_START_HOUR) && (hourOfDay <= LOC_CLEAR_END_HOUR);

        if (isDaytime) {
            return coordinate;
        }
        // Outside daytime the coordinate is scaled, rounded and scaled back: 52.52437 becomes
        // 5252.437, rounds to 5252 and yields 52.52. Math.round rounds halves up, so -0.125 gives
        // -0.12.
        double resultPreRounding = coordinate * LOCATION_COORD_MULTIPLIER;
        return (double) Math.round(resultPreRounding) / LOCATION_COORD_MULTIPLIER;
    }

    /**
     * The same SSID always maps to the same decimal string, so networks can still be compared.
     * Distinct SSIDs can collide, and a null SSID throws NullPointerException.
     */
    public static String obfuscateWifiSsid(String ssid) {
        return Integer.toString(ssid.hashCode());
    }
}
