package com.talvato.android.quinoa.lib.testing.constraints;

/**
 * A condition that a testing feature needs before it starts.
 */
public interface TestingConstraint {
    boolean isSatisfied();

    /** Tells the tester what to do when the condition does not hold. */
    String getErrorMessage();
}
