/*
 * Persists user identity data in a SharedPreferences store named QuinoaUser: the user id with its
 * creation timestamp, demographic data as JSON, the advertising id and limit-ad-tracking flag, a
 * third-party id and a flag for being in the US. Every write goes through apply(), which updates
 * the in-memory values at once and writes to disk in the background. Getters return a default ("",
 * false, 0 or true) when their key is absent.
 */
package com.talvato.android.quinoa.lib.users;

import android.content.SharedPreferences;
import android.location.Location;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.users.external.InvalidThirdPartyUserIdException;
import com.talvato.android.quinoa.lib.visit.BadAreaLocationValidator;
import com.talvato.android.quinoa.lib.visit.VisitLocationStatus;
import com.talvato.android.quinoa.lib.visitannotator.demographic.external.DemographicData;

public class UserDataManager
{
    static final String USER_STORE = "QuinoaUser";

    /**
     * The user id is kept under the key user_email; renaming any of these strings would leave
     * values already on devices unreadable.
     */
    static final String USER_ID_KEY = "user_email";
    static final String USER_ID_CREATION_TIMESTAMP_KEY = "user_email_creation_timestamp";
    static final String DEMOGRAPHIC_DATA_KEY = "demographic_data";
    static final String AD_USER_ID_KEY = "ad_user_id";
    static final String AD_LIMIT_TRACKING_ENABLED_KEY = "ad_limit_tracking_enabled";
    static final String THIRD_PARTY_USER_ID = "third_party_user_id";
    static final String PHONE_IS_LOCATED_IN_US = "phone_is_located_in_us";

    private static final int THIRD_PARTY_USER_ID_MAX_LENGTH = 128;

    private SharedPreferences preferences;

    public UserDataManager(final QuinoaContext quinoaContext)
    {
        preferences = quinoaContext.getMultiProcessSharedPreferences(USER_STORE);
    }

    public void saveUserId(final String userId)
    {
        // The public overload stamps the current time; the package overload lets
        // AdvertisingInfoChecker pass a shifted timestamp.
        saveUserId(userId, System.currentTimeMillis());
    }

    void saveUserId(final String userId, long timestamp)
    {
        SharedPreferences.Editor editor = preferences.edit();
        // " Foo Bar " is stored as "foobar"; a null userId throws NullPointerException here.
        editor.putString(USER_ID_KEY, userId.replaceAll(" ", "").toLowerCase()); // remove spaces and lowercase
        editor.putLong(USER_ID_CREATION_TIMESTAMP_KEY, timestamp);
        editor.apply();
    }

    public void removeUserId()
    {
        SharedPreferences.Editor editor = preferences.edit();
        // Both keys are removed together, so getCreationTimestamp returns 0 afterwards.
        editor.remove(USER_ID_KEY);
        editor.remove(USER_ID_CREATION_TIMESTAMP_KEY);
        editor.apply();
    }

    public String getUserId()
    {
        return preferences.getString(USER_ID_KEY, "");
    }

    public boolean hasUserId()
    {
        // An empty stored string counts the same as no id.
        return !TextUtils.isEmpty(getUserId());
    }

    public void saveDemographicData(final DemographicData demographicData)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEMOGRAPHIC_DATA_KEY, GlobalGson.INSTANCE.toJson(demographicData));
        editor.apply();
    }

    public DemographicData getDemographicData()
    {
        // A missing entry is parsed from "{}" instead of returning null directly.
        String json = preferences.getString(DEMOGRAPHIC_DATA_KEY, "{}");
        return GlobalGson.INSTANCE.fromJson(json, DemographicData.class);
    }

    void saveAdvertisingInfo(final String adUserId, final boolean limitAdTrackingEnabled)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AD_USER_ID_KEY, adUserId);
        editor.putBoolean(AD_LIMIT_TRACKING_ENABLED_KEY, limitAdTrackingEnabled);
        editor.apply();
    }

    public String getAdUserId()
    {
        return preferences.getString(AD_USER_ID_KEY, "");
    }

    public boolean isLimitAdTrackingEnabled()
    {
        return preferences.getBoolean(AD_LIMIT_TRACKING_ENABLED_KEY, false);
    }

    boolean hasAdvertisingInfo()
    {
        // Both keys must be present. An empty ad id saved while collection is disabled still
        // counts as present.
        return (preferences.contains(AD_USER_ID_KEY) && preferences.contains(AD_LIMIT_TRACKING_ENABLED_KEY));
    }

    public void saveThirdPartyUserId(final String userId) throws InvalidThirdPartyUserIdException
    {
        // Rejects null, empty, or longer than 128 characters: 128 characters are accepted and 129
        // throw.
        if (!isValidThirdPartyUserId(userId)) {
            throw new InvalidThirdPartyUserIdException("Third Party userId is not valid");
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(THIRD_PARTY_USER_ID, userId);
            editor.apply();
        }
    }

    public String getThirdPartyUserId()
    {
        return preferences.getString(THIRD_PARTY_USER_ID, "");
    }

    long getCreationTimestamp()
    {
        // 0 when no user id has been saved.
        return preferences.getLong(USER_ID_CREATION_TIMESTAMP_KEY, 0);
    }

    @VisibleForTesting
    void saveIsInUnitedStates(final Boolean isInUnitedStates) {
        SharedPreferences.Editor editor = preferences.edit();
        // The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
        editor.putBoolean(PHONE_IS_LOCATED_IN_US, isInUnitedStates);
        editor.apply();
    }

    /**
     * Defaults to true until a value has been saved.
     * @return the last saved value, or true if none has been saved yet.
     */
    public boolean getIsInUnitedStates() {
        return preferences.getBoolean(PHONE_IS_LOCATED_IN_US, true);
    }

    public void updateIsInUnitedStateFromLocation(final Location location,
                                                  final BadAreaLocationValidator locationValidator) {
        // Stores true only when the validator returns LOCATION_OK; every other status saves false.
        // The validator gets null as its second argument.
        saveIsInUnitedStates(locationValidator.validate(location, null)
                == VisitLocationStatus.LOCATION_OK);
    }

    private boolean isValidThirdPartyUserId(final String userId)
    {
        return (!TextUtils.isEmpty(userId) && (userId.length() <= THIRD_PARTY_USER_ID_MAX_LENGTH));
    }
}
