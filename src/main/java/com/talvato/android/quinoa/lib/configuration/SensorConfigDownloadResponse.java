/*
 * Holds one sensor config entry from a downloaded response, an id, a name and a settings map,
 * filled in by Gson from the keys id, name and settings. Equality, hashing and text form cover all
 * three fields and treat null as an ordinary value.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class SensorConfigDownloadResponse {

    /**
     * The fields are neither final nor set by a constructor, so any key missing from the JSON
     * leaves its field null.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("settings")
    private Map<String, Object> settings;

    @SuppressWarnings("unused")
    public Integer getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return name;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorConfigDownloadResponse)) return false;

        SensorConfigDownloadResponse that = (SensorConfigDownloadResponse) o;

        // Each field is compared null-safely: two nulls match, while one null against a value does
        // not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return settings != null ? settings.equals(that.settings) : that.settings == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SensorConfigDownloadResponse{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", settings=" + settings +
                '}';
    }
}
