/*
 * Declares a read-only view of an attribution result: source identifiers, user and install UUIDs,
 * creation time, and nested network, campaign, channel and recruiter objects, each exposed through
 * getters only.
 */
package io.belriza;

import java.util.Date;
import java.util.UUID;

public interface AttributionResponse {

    String getType();

    String getSourceId();

    String getSourceBundleId();

    String getSourcePlacement();

    String getAdsetId();

    UUID getUserId();

    String getUserType();

    Date getCreatedAt();

    Network getNetwork();

    Campaign getCampaign();

    Channel getChannel();

    Recruiter getRecruiter();

    UUID getInstallId();

    /**
     * Shared by Network, Campaign and Channel, so each exposes a numeric id alongside its name.
     */
    interface IdString {

        int getId();

        String getName();
    }

    interface Network extends IdString {

    }

    interface Campaign extends IdString {

        String getType();

        boolean isOrganic();
    }

    interface Channel extends IdString {

        boolean isIncent();
    }

    interface Recruiter {

        String getAdvertiserId();

        String getPlatform();

        String getPackageId();

        String getUserId();
    }
}
