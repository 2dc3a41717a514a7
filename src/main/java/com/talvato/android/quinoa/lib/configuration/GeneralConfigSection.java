/*
 * Pairs a general section type with the settings map held by the base section, with equality,
 * hashing and text form covering both; ErrorSettings fetches one of these from a map keyed by the
 * type's string form.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Handles parsing of and extracting settings from the general config from downloaded config data.
 */
public class GeneralConfigSection extends ConfigSection {

    /**
     * The JSON key here is mSectionType, unlike the sectionType key used by the data collection
     * section.
     */
    @SerializedName("mSectionType")
    private final GeneralConfigType sectionType;

    public GeneralConfigSection(GeneralConfigType sectionType, Map<String, Object> settings) {
        super(settings);
        this.sectionType = sectionType;
    }

    public GeneralConfigType getSectionType() {
        return sectionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike the data collection section, this uses instanceof, so a subclass instance can
        // compare equal when the base settings and type match.
        if (!(o instanceof GeneralConfigSection)) return false;
        if (!super.equals(o)) return false;

        GeneralConfigSection that = (GeneralConfigSection) o;

        return sectionType == that.sectionType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sectionType != null ? sectionType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GeneralConfigSection{" +
                "sectionType=" + sectionType +
                "} " + super.toString();
    }
}
