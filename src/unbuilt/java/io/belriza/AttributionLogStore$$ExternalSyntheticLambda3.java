/*
 * One class plays two roles: an EntryFactory that wraps a LogMetric as a MetricItem under the
 * given ID, and an ExtractorsFactory that returns a single new Ac3Extractor. The int constructor
 * argument is ignored, so both static instances behave the same.
 */
package io.belriza;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;

public final class AttributionLogStore$$ExternalSyntheticLambda3 implements AttributionLogStore.EntryFactory, ExtractorsFactory {
    public static final AttributionLogStore$$ExternalSyntheticLambda3 INSTANCE$com$google$android$exoplayer2$extractor$ts$Ac3Extractor$$InternalSyntheticLambda$2$645736a38c4ade93276a8cf861716207c4bf181fee0b2164d539c39e1fc9abe4$0 = new AttributionLogStore$$ExternalSyntheticLambda3(1);
    public static final AttributionLogStore$$ExternalSyntheticLambda3 INSTANCE = new AttributionLogStore$$ExternalSyntheticLambda3(0);

    @Override // io.belriza.AttributionLogStore.EntryFactory
    public Object call(int i, Object dto) {
        return new MetricItem(i, (LogMetric) dto);
    }

    public AttributionLogStore$$ExternalSyntheticLambda3(int i) {
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        return new Extractor[]{new Ac3Extractor()};
    }
}
