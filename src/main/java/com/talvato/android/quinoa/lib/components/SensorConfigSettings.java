/*
 * Builds up one numbered, named sensor configuration from three kinds of sections, each made from
 * a type plus a key/value configuration map, and hands them back through getters. Sensor sections
 * go into a list in the order they are added. General and data-collection sections are stored in
 * maps keyed by their type's toString, so adding the same type twice keeps only the later section.
 * The Gson SerializedName annotations fix the JSON keys apart from the field names, so a field can
 * be renamed without changing the serialized form, but changing an annotation changes it. Equality
 * and hashing cover the id, the name and all three collections.
 */
package com.talvato.android.quinoa.lib.components;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.configuration.DataCollectionConfigSection;
import com.talvato.android.quinoa.lib.configuration.DataCollectionConfigType;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the configuration settings for sensors
 */
public class SensorConfigSettings {

    @SerializedName("mConfigId")
    private final int configId;
    @SerializedName("mName")
    private final String name;
    @SerializedName("mSensorSections")
    private List<SensorConfigSection> sensorSections;
    @SerializedName("mGeneralSections")
    private Map<String, GeneralConfigSection> generalSections;
    /**
     * Unlike the other keys, this JSON key has no "m" prefix.
     */
    @SerializedName("dataCollectionSections")
    private Map<String, DataCollectionConfigSection> dataCollectionSections;

    public SensorConfigSettings(int configId, String name) {
        sensorSections = new ArrayList<>();
        generalSections = new HashMap<>();
        dataCollectionSections = new HashMap<>();
        this.configId = configId;
        this.name = name;
    }

    /**
     * Appends without any duplicate check, so two sections for the same sensor both stay in the
     * list.
     */
    public void addSensorSection(SensorComponentTypes sensor, Map<String, Object> configurationMap) {
        sensorSections.add(new SensorConfigSection(sensor, configurationMap));
    }

    public void addGeneralSection(GeneralConfigType module, Map<String, Object> configurationMap) {
        // A second call with the same module replaces the earlier section. A null module throws
        // NullPointerException from toString before anything is stored.
        generalSections.put(module.toString(), new GeneralConfigSection(module, configurationMap));
    }

    public void addDataCollectionSection(DataCollectionConfigType dataCollectionType,
                                         Map<String, Object> configurationMap) {
        dataCollectionSections.put(dataCollectionType.toString(),
                new DataCollectionConfigSection(dataCollectionType, configurationMap));
    }

    public int getConfigId() {
        return configId;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this object, including
     * its equals and hashCode results.
     */
    public List<SensorConfigSection> getSensorSections() {
        return sensorSections;
    }

    public Map<String, GeneralConfigSection> getGeneralSections() {
        return generalSections;
    }

    public Map<String, DataCollectionConfigSection> getDataCollectionSections() {
        return dataCollectionSections;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Folds the fields in a fixed order, each step multiplying by 31, and a null collection
        // counts as 0.
        int result = getConfigId();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (sensorSections != null ? sensorSections.hashCode() : 0);
        result = 31 * result + (generalSections != null ? generalSections.hashCode() : 0);
        result = 31 * result + (dataCollectionSections != null ? dataCollectionSections.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Compares exact classes, so a subclass instance never equals an instance of this class,
        // even with the same fields.
        if (obj == null || getClass() != obj.getClass()) return false;

        SensorConfigSettings that = (SensorConfigSettings) obj;

        if (getConfigId() != that.getConfigId()) return false;
        // Each null-aware check treats two nulls as equal and null against non-null as unequal.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (sensorSections != null ? !sensorSections.equals(that.sensorSections) : that.sensorSections != null)
            return false;
        if (generalSections != null ? !generalSections.equals(that.generalSections) : that.generalSections != null)
            return false;
        return dataCollectionSections != null ? dataCollectionSections.equals(that.dataCollectionSections) : that.dataCollectionSections == null;

    }

    @Override
    public String toString() {
        return "SensorConfigSettings{" +
                "configId=" + configId +
                ", name='" + name + '\'' +
                ", sensorSections=" + sensorSections +
                ", generalSections=" + generalSections +
                ", dataCollectionSections=" + dataCollectionSections +
                '}';
    }
}
