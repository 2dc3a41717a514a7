package com.talvato.android.quinoa.lib.testing.constraints;

import com.talvato.android.quinoa.lib.testing.LibraryChecker;

public class HasProperLibraries implements TestingConstraint {
    private final LibraryChecker libraryChecker;

    public HasProperLibraries(LibraryChecker libraryChecker) {
        this.libraryChecker = libraryChecker;
    }

    @Override
    public boolean isSatisfied() {
        return libraryChecker.gsonExists() && libraryChecker.okioExists() && libraryChecker.okHttpExists()
                && libraryChecker.gpsLocationModuleExists() && libraryChecker.gpsGcmModuleExists();
    }

    @Override
    public String getErrorMessage() {
        return "Missing libraries: Gson, Okio, OkHttp, Play services location and gcm are required.";
    }
}
