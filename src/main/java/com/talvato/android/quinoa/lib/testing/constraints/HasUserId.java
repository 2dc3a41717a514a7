package com.talvato.android.quinoa.lib.testing.constraints;

import com.talvato.android.quinoa.lib.users.UserDataManager;

public class HasUserId implements TestingConstraint {
    private final UserDataManager userDataManager;

    public HasUserId(UserDataManager userDataManager) {
        this.userDataManager = userDataManager;
    }

    @Override
    public boolean isSatisfied() {
        return userDataManager.hasUserId();
    }

    @Override
    public String getErrorMessage() {
        return "No user id. Call Sense360.start first.";
    }
}
