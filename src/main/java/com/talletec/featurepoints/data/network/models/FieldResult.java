/*
 * Immutable result of validating one named form field: a validity code plus message strings.
 */
package com.talletec.featurepoints.data.network.models;

public class FieldResult {
    private final String fieldName;
    private final int valid;
    private final String[] messages;

    /**
     * The messages array is stored and returned as given, so callers share one array.
     */
    public FieldResult(String fieldName, int valid, String[] messages) {
        this.fieldName = fieldName;
        this.valid = valid;
        this.messages = messages;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getValid() {
        return valid;
    }

    public String[] getMessages() {
        return messages;
    }
}
