/*
 * Carries the app, user, config and ad-tracking details that recorded events are stamped with. A
 * Builder collects them, and build() gives a context outside any visit. inVisit() then derives
 * copies tied to a visit. All fields are final, so a base context can be shared while per-visit
 * copies are made from it.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.BuildConfig;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;

/**
 * The app, user and config that recorded events are written with, and the visit they belong to, if any.
 */
public class AppContext {
    private final int configId;
    private final String appId;
    private final String appVersion;
    private final String userId;
    private final ParentEventTypes parentEventTypes;
    private final String thirdPartyUserId;
    private final String adUserId;
    private final boolean limitAdTrackingEnabled;
    /**
     * Null when the context belongs to no visit; isInVisit() tests exactly this.
     */
    private final EventVisitDataPart visitData;

    /**
     * Reached only from Builder.build(), which passes null, so built contexts start outside any
     * visit.
     */
    private AppContext(Builder builder, EventVisitDataPart visitData) {
        configId = builder.configId;
        appId = builder.appId;
        appVersion = builder.appVersion;
        userId = builder.userId;
        parentEventTypes = builder.parentEventTypes;
        thirdPartyUserId = builder.thirdPartyUserId;
        adUserId = builder.adUserId;
        limitAdTrackingEnabled = builder.limitAdTrackingEnabled;
        this.visitData = visitData;
    }

    /**
     * Copies every field of other and swaps in only the visit data.
     */
    private AppContext(AppContext other, EventVisitDataPart visitData) {
        configId = other.configId;
        appId = other.appId;
        appVersion = other.appVersion;
        userId = other.userId;
        parentEventTypes = other.parentEventTypes;
        thirdPartyUserId = other.thirdPartyUserId;
        adUserId = other.adUserId;
        limitAdTrackingEnabled = other.limitAdTrackingEnabled;
        this.visitData = visitData;
    }

    /** The same context, for events of the given visit. */
    AppContext inVisit(EventVisitDataPart visitData) {
        // Returns a new instance and leaves this one unchanged; passing null gives a copy outside
        // any visit.
        return new AppContext(this, visitData);
    }

    public int getConfigId() {
        return configId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserId() {
        return userId;
    }

    public ParentEventTypes getParentEventTypes() {
        return parentEventTypes;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public String getAdUserIdIfLimitAdTrackingDisabled() {
        // Withholds the ad id whenever tracking is limited. The Builder defaults the flag to true,
        // so the id appears only after setAdInfo(id, false).
        return limitAdTrackingEnabled ? null : adUserId;
    }

    public String getSdkVersion() {
        // Read from the build config rather than stored, so every context reports the SDK's own
        // version.
        return BuildConfig.VERSION_NAME;
    }

    public boolean isInVisit() {
        return visitData != null;
    }

    public EventVisitDataPart getVisitData() {
        return visitData;
    }

    public static class Builder {
        private final int configId;
        private final String appId;
        private final String appVersion;
        private final String userId;
        private final ParentEventTypes parentEventTypes;
        private String thirdPartyUserId;
        private String adUserId;
        /**
         * Defaults to limited, so a context built without setAdInfo never exposes an ad id.
         */
        private boolean limitAdTrackingEnabled = true;

        public Builder(int configId, String appId, String appVersion, String userId, ParentEventTypes parentEventTypes) {
            this.configId = configId;
            this.appId = appId;
            this.appVersion = appVersion;
            this.userId = userId;
            this.parentEventTypes = parentEventTypes;
        }

        public Builder setThirdPartyUserId(String thirdPartyUserId) {
            this.thirdPartyUserId = thirdPartyUserId;
            return this;
        }

        /**
         * Sets both values together, so a call with a null id and false still yields null from the
         * getter.
         */
        public Builder setAdInfo(String adUserId, boolean limitAdTrackingEnabled) {
            this.adUserId = adUserId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
            return this;
        }

        public AppContext build() {
            return new AppContext(this, null);
        }
    }
}
