/*
 * Pairs a data collection section type with the settings map held by the base section; equality,
 * hashing and text form cover both, so two sections match only when their settings and their type
 * agree.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Handles parsing of and extracting settings from the data collection config from downloaded config data.
 */
public class DataCollectionConfigSection extends ConfigSection {

    /**
     * Gson reads and writes this field under the JSON key sectionType.
     */
    @SerializedName("sectionType")
    private final DataCollectionConfigType sectionType;

    public DataCollectionConfigSection(DataCollectionConfigType sectionType, Map<String, Object> settings) {
        super(settings);
        this.sectionType = sectionType;
    }

    public DataCollectionConfigType getSectionType() {
        return sectionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals an instance of this
        // class, even with equal settings and type.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DataCollectionConfigSection that = (DataCollectionConfigSection) o;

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
        return "DataCollectionConfigSection{" +
                "sectionType=" + sectionType +
                "} " + super.toString();
    }
}
