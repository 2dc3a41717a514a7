package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;

/**
 * Keeps the user's personalized places.
 */
public class PersonalizedPlacesManager {
    static final String STORE = "personalized_places";
    static final String HOME_KEY = "home";
    static final float DEFAULT_RADIUS_M = 100f;

    private final SharedPreferences preferences;

    public PersonalizedPlacesManager(QuinoaContext quinoaContext) {
        preferences = quinoaContext.getMultiProcessSharedPreferences(STORE);
    }

    /** @return the home place, or null while none is known */
    public PersonalizedPlace loadHomePlace() {
        String json = preferences.getString(HOME_KEY, null);
        return json == null ? null : GlobalGson.INSTANCE.fromJson(json, PersonalizedPlace.class);
    }

    /** Keeps the home place that a testing call passes as extra_home_latitude and extra_home_longitude; 0.0 means none. */
    public void saveHomePlaceFrom(Bundle extras) {
        double latitude = extras == null ? 0.0 : extras.getDouble("extra_home_latitude", 0.0);
        double longitude = extras == null ? 0.0 : extras.getDouble("extra_home_longitude", 0.0);
        if (latitude != 0.0 || longitude != 0.0) {
            preferences.edit().putString(HOME_KEY, GlobalGson.INSTANCE.toJson(new PersonalizedPlace(latitude, longitude, DEFAULT_RADIUS_M))).apply();
        }
    }
}
