/*
 * Pairs a sensor component type with the settings that ConfigSection holds. Equality and hashing
 * cover both, so sections with equal settings but different types stay distinct.
 */
package com.talvato.android.quinoa.lib.components;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

import java.util.Map;

/**
 * The settings of one sensor component from the downloaded config's COMPONENTS part.
 */
public class SensorConfigSection extends ConfigSection {
    /**
     * Gson reads and writes this field under the key "mSectionType", not under the field's own
     * name.
     */
    @SerializedName("mSectionType")
    private final SensorComponentTypes sectionType;

    public SensorConfigSection(SensorComponentTypes sectionType, Map<String, Object> settings) {
        super(settings);
        this.sectionType = sectionType;
    }

    public SensorComponentTypes getSectionType() {
        return sectionType;
    }

    @Override
    public boolean equals(Object o) {
        // Besides the settings compared by super.equals, the section types must match. A null type
        // equals only another null type.
        return o instanceof SensorConfigSection && super.equals(o) && sectionType == ((SensorConfigSection) o).sectionType;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (sectionType != null ? sectionType.hashCode() : 0);
    }
}
