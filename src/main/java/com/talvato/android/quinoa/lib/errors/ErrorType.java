package com.talvato.android.quinoa.lib.errors;

/**
 * How bad a recorded error is: a caught error, or one that ended the process.
 */
public enum ErrorType {
    ERROR("", "error"), FATAL("FATAL: ", "fatal");

    private final String prefix;
    private final String tag;

    ErrorType(String prefix, String tag) {
        this.prefix = prefix;
        this.tag = tag;
    }

    /** Put before the error's message. */
    public String getPrefix() {
        return prefix;
    }

    public String getTag() {
        return tag;
    }
}
