/*
 * Pairs an overall form-validity code with the results for each field.
 */
package com.talletec.featurepoints.data.network.models;

public class Form {
    private final int formValid;
    private final FieldResult[] fieldResults;

    public Form(int formValid, FieldResult[] fieldResults) {
        this.formValid = formValid;
        this.fieldResults = fieldResults;
    }

    /**
     * Converts the integer code to a boolean, where only 1 counts as valid.
     */
    public boolean getFormValid() {
        return formValid == 1;
    }

    public FieldResult[] getFieldResults() {
        return fieldResults;
    }
}
