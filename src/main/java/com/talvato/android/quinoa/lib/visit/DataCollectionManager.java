package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.DataCollectionConfigType;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;

import java.util.Random;

/**
 * Decides whether a visit's sensor data is collected. A departure from home is skipped, except for
 * the share of such departures that the config's "homeDepartureCollectionPercent" keeps.
 */
public class DataCollectionManager {
    private final PersonalizedPlacesManager personalizedPlacesManager;
    private final LocationForPersonalizedPlaceChecker checker;
    private final Random random;

    public DataCollectionManager(PersonalizedPlacesManager personalizedPlacesManager,
                                 LocationForPersonalizedPlaceChecker checker, Random random) {
        this.personalizedPlacesManager = personalizedPlacesManager;
        this.checker = checker;
        this.random = random;
    }

    public DataCollectionStatus shouldCollectData(Visit visit, DataCollectionConfigType configType) {
        if (visit.getVisitType() == VisitType.DEPARTURE && visit.hasLocationData()
                && checker.isAtPlace(visit.getLocation(), personalizedPlacesManager.loadHomePlace())) {
            Integer percent = ConfigProvider.INSTANCE.getDataCollectionConfigValue(configType, "homeDepartureCollectionPercent", 0);
            if (random.nextInt(100) >= percent) {
                return DataCollectionStatus.SKIP_ON_DEPARTURE;
            }
        }
        return DataCollectionStatus.COLLECT;
    }
}
