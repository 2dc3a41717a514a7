/*
 * Groups three unrelated mappings behind two shared instances. transform pulls the user event out
 * of a PendingEvent. apply turns database cursor rows into TransportContext objects.
 * createExtractors supplies a single Matroska extractor.
 */
package io.belriza;

import android.database.Cursor;
import android.util.Base64;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;

import java.util.ArrayList;
import java.util.List;

final class EventStoreCursorMapper implements Transformer, SQLiteEventStore.Function, ExtractorsFactory {
    public static final EventStoreCursorMapper INSTANCE = new EventStoreCursorMapper();
    public static final EventStoreCursorMapper INSTANCE_1 = new EventStoreCursorMapper();

    @Override
    public Object transform(Object input) {
        return ((EventPublisher.PendingEvent) input).event;
    }

    private EventStoreCursorMapper() {

    }

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor)input;

        Encoding protobufEncoding;
        protobufEncoding = SQLiteEventStore.PROTOBUF_ENCODING;

        List<TransportContext> contexts = new ArrayList<>();
        while (cursor.moveToNext()) {
            TransportContext.Builder builder = TransportContext.builder();
            builder.setBackendName(cursor.getString(1));
            builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
            String encodedExtras = cursor.getString(3);
            byte[] extras;
            if (encodedExtras == null) {
                extras = null;
            } else {
                extras = Base64.decode(encodedExtras, 0);
            }
            builder.setExtras(extras);
            contexts.add(builder.build());
        }
        return contexts;
    }

    @Override
    public Extractor[] createExtractors() {
        // Flag value 0 sets no extractor options.
        return new Extractor[] { new MatroskaExtractor(0) };
    }
}
