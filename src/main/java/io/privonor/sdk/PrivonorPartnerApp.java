/*
 * Holds one campaign's details as immutable public fields, each set once by the constructor in the
 * order its parameters are listed. Nothing is checked or copied: null strings and dates are kept
 * as given, and the reward level list is the caller's own reference. Tracker's installed partner
 * apps request fills only the package name, title, description, icon, landscape image and click
 * URL from the answer and gives the rest fixed values.
 */
package io.privonor.sdk;

import java.util.Date;
import java.util.List;

/**
 * One partner app campaign as the server describes it.
 */
public class PrivonorPartnerApp extends BasePrivonorPartnerApp {
    public final String packageName;
    public final String title;
    public final String description;
    public final String iconUrl;
    public final String imageUrl;
    public final String videoUrl;
    public final String iconPath;
    public final List<RewardLevel> rewardLevels;
    public final boolean autoClickEnabled;
    public final String clickUrl;
    public final String creativeSetUuid;
    public final boolean hasInAppPurchases;
    public final Date createdAt;
    /**
     * Tracker's installed partner apps request sets this to 1.0, and sets autoClickEnabled and
     * hasInAppPurchases to false.
     */
    public final double multiplier;
    public final String appCategory;
    public final String portraitImageUrl;
    public final String portraitVideoUrl;

    public PrivonorPartnerApp(String packageName, String title, String description, String iconUrl,
                              String imageUrl, String videoUrl, String iconPath,
                              List<RewardLevel> rewardLevels, boolean autoClickEnabled, String clickUrl,
                              String creativeSetUuid, boolean hasInAppPurchases, Date createdAt,
                              double multiplier, String appCategory, String portraitImageUrl,
                              String portraitVideoUrl) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.iconPath = iconPath;
        this.rewardLevels = rewardLevels;
        this.autoClickEnabled = autoClickEnabled;
        this.clickUrl = clickUrl;
        this.creativeSetUuid = creativeSetUuid;
        this.hasInAppPurchases = hasInAppPurchases;
        this.createdAt = createdAt;
        this.multiplier = multiplier;
        this.appCategory = appCategory;
        this.portraitImageUrl = portraitImageUrl;
        this.portraitVideoUrl = portraitVideoUrl;
    }
}
