package com.talvato.android.quinoa.lib.errors;

/**
 * Which errors are recorded, from the config's ERROR_UPLOADING "level": none, fatal ones only, or all.
 */
public enum ErrorLevel {
    NONE, FATAL, ERROR;

    /**
     * @return the level of that name; ERROR when the config gives none or an unknown one
     */
    public static ErrorLevel getByName(String name) {
        for (ErrorLevel level : values()) {
            if (level.name().equalsIgnoreCase(name)) {
                return level;
            }
        }
        return ERROR;
    }

    public boolean isValid(ErrorType errorType) {
        switch (this) {
            case ERROR:
                return true;
            case FATAL:
                return errorType == ErrorType.FATAL;
            default:
                return false;
        }
    }
}
