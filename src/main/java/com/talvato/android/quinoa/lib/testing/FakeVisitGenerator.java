package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.visit.DetectType;
import com.talvato.android.quinoa.lib.visit.Visit;
import com.talvato.android.quinoa.lib.visit.VisitType;

import java.util.UUID;

/**
 * Makes the visit that the data collection verification hands to the visit detector.
 */
public class FakeVisitGenerator {
    public Visit generate(long timestamp) {
        Visit visit = new Visit(timestamp, null, null, null, timestamp, timestamp, timestamp,
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), DetectType.VERIFICATION);
        visit.setVisitType(VisitType.FAKE);
        return visit;
    }
}
