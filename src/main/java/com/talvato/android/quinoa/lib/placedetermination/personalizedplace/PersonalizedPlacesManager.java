package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.content.SharedPreferences;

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

    /** @return the home place, or one at 0.0, 0.0 with no radius (an unknown home to its callers) while none is known */
    public PersonalizedPlace loadHomePlace() {
        String json = preferences.getString(HOME_KEY, null);
        return json == null ? new PersonalizedPlace(0.0, 0.0, 0f) : GlobalGson.INSTANCE.fromJson(json, PersonalizedPlace.class);
    }

    /** Keeps the identified home place; null, when none was identified, keeps the one known. */
    public void saveHomePlace(PersonalizedPlace home) {
        if (home != null) {
            preferences.edit().putString(HOME_KEY, GlobalGson.INSTANCE.toJson(home)).apply();
        }
    }
}
