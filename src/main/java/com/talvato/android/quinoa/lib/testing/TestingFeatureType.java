/*
 * Lists the testing features with stable integer ids; the scheduler calls above pass SURVEY and
 * DATA_COLLECTION as tags.
 */
package com.talvato.android.quinoa.lib.testing;

/**
 * This specifies different testing feature types.
 *
 */
public enum TestingFeatureType {

    SURVEY(1),
    DATA_COLLECTION(2),
    PERSONALIZED_PLACES_IDENTIFICATION(3);

    TestingFeatureType(int id) {
        this.id = id;
    }

    private int id;

    /**
     * Maps 1, 2 and 3 back to their constants; any other id returns null, which callers must
     * handle.
     */
    public static TestingFeatureType fromId(int id) {
        switch (id) {
            case 1:
                return SURVEY;
            case 2:
                return DATA_COLLECTION;
            case 3:
                return PERSONALIZED_PLACES_IDENTIFICATION;
        }
        return null;
    }

    public int getId() {
        return id;
    }
}
