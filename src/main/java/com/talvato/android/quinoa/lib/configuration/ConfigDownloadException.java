package com.talvato.android.quinoa.lib.configuration;

/**
 * A downloaded config that is missing a required part.
 */
public class ConfigDownloadException extends Exception {
    public ConfigDownloadException(String message) {
        super(message);
    }
}
