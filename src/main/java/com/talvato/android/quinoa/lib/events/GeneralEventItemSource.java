/*
 * Builds the source for the SDK's general events: an AppContext of parent type GENERAL, filled
 * from the stored user and the given config id, named "GeneralEventItemSource".
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ParentEventTypes;
import com.talvato.android.quinoa.lib.users.UserDataManager;

/**
 * The source of the SDK's own events, written with the stored user and the given config.
 */
public class GeneralEventItemSource extends GenericEventItemSource {

    public GeneralEventItemSource(QuinoaContext quinoaContext, int configId) {
        super(buildAppContext(quinoaContext, configId), "GeneralEventItemSource");
    }

    /**
     * This must be a static helper because Java allows no statement before super(). The user id,
     * third-party user id, ad user id and limit-ad-tracking flag are read once here, so later
     * changes to the stored user do not reach this instance.
     */
    private static AppContext buildAppContext(QuinoaContext quinoaContext, int configId) {
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        return new AppContext.Builder(configId, quinoaContext.getAppId(), quinoaContext.getAppVersion(),
                userDataManager.getUserId(), ParentEventTypes.GENERAL)
                .setThirdPartyUserId(userDataManager.getThirdPartyUserId())
                .setAdInfo(userDataManager.getAdUserId(), userDataManager.isLimitAdTrackingEnabled())
                .build();
    }
}
