package com.talvato.android.quinoa.lib.configuration;

/**
 * Told of each finished config download, whether it succeeded or not.
 */
public interface ConfigUpdateCallback {
    void statusChanged(ConfigUpdate configUpdate);
}
