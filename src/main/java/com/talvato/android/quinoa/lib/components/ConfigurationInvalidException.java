/*
 * Checked exception carrying a message about an invalid configuration.
 */
package com.talvato.android.quinoa.lib.components;

public class ConfigurationInvalidException extends Exception {
    public ConfigurationInvalidException(String message) {
        super(message);
    }
}
