/*
 * An immutable pairing of a user id and a testing feature id, with value equality over both, where
 * an id of 0 means no testing feature.
 */
package com.talvato.android.quinoa.lib.configuration;

public class ConfigDownloadRequest {

    private final String userId;
    private final int testingFeatureId;

    public ConfigDownloadRequest(String userId, int testingFeatureId) {
        this.userId = userId;
        this.testingFeatureId = testingFeatureId;
    }

    public String getUserId() {
        return userId;
    }

    public int getTestingFeatureId() {
        return testingFeatureId;
    }

    /**
     * Only exactly 0 counts as absent, so any other id, negative ones included, reports a feature.
     */
    public boolean hasTestingFeature() {
        return testingFeatureId != 0;
    }

    /**
     * Compares with getClass, so instances of different classes are never equal. A null userId
     * equals only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigDownloadRequest that = (ConfigDownloadRequest) o;

        if (testingFeatureId != that.testingFeatureId) return false;
        return userId != null ? userId.equals(that.userId) : that.userId == null;
    }

    /**
     * Hashes the same two fields as equals, with a null userId treated as 0.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + testingFeatureId;
        return result;
    }

    @Override
    public String toString() {
        return "ConfigDownloadRequest{" +
                "userId='" + userId + '\'' +
                ", testingFeatureId=" + testingFeatureId +
                '}';
    }
}
