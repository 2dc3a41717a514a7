package com.talvato.android.quinoa.lib.visitannotator.demographic.external;

import com.google.gson.annotations.SerializedName;

/**
 * What the app knows about its user, passed with Sense360.passDemographicData.
 */
public class DemographicData {
    @SerializedName("gender")
    private String gender;
    @SerializedName("birth_year")
    private int birthYear;

    public DemographicData(String gender, int birthYear) {
        this.gender = gender;
        this.birthYear = birthYear;
    }

    public String getGender() {
        return gender;
    }

    public int getBirthYear() {
        return birthYear;
    }
}
