package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;

/**
 * A testing call of the SDK: it proceeds only when all its constraints hold.
 */
public abstract class TestingFeature {
    private final TestingConstraint[] testingConstraints;

    protected TestingFeature(TestingConstraint... testingConstraints) {
        this.testingConstraints = testingConstraints;
    }

    /**
     * @throws IllegalStateException naming the first constraint that does not hold
     */
    public void start() {
        for (TestingConstraint constraint : testingConstraints) {
            if (!constraint.isSatisfied()) {
                throw new IllegalStateException(constraint.getErrorMessage());
            }
        }
        proceed();
    }

    protected abstract void proceed();
}
