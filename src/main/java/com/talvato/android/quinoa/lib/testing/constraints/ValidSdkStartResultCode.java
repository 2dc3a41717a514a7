package com.talvato.android.quinoa.lib.testing.constraints;

public class ValidSdkStartResultCode implements TestingConstraint {
    private final int resultCode;

    public ValidSdkStartResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public boolean isSatisfied() {
        return resultCode == 0;
    }

    @Override
    public String getErrorMessage() {
        return "Sense360.start returned " + resultCode + " instead of 0.";
    }
}
