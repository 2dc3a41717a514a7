/*
 * One class plays three roles. As an EntryFactory it builds an InAppMessage from a LogRecord. As a
 * SQLiteEventStore.Function it joins the blobs in a cursor's first column into one byte array. As
 * an ExtractorsFactory it returns a single Mp4Extractor created with flags 0. The int constructor
 * argument is ignored, so all three static instances behave the same.
 */
package io.belriza;

import android.database.Cursor;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;

import java.util.ArrayList;

public final class AttributionLogStore$$ExternalSyntheticLambda2 implements AttributionLogStore.EntryFactory, SQLiteEventStore.Function, ExtractorsFactory {
    public static final AttributionLogStore$$ExternalSyntheticLambda2 INSTANCE$com$google$android$datatransport$runtime$scheduling$persistence$SQLiteEventStore$$InternalSyntheticLambda$6$01522d81031464342ee1f5d50c303f524c9ffeefdd1e2ffb801b1ce9245c8c63$0 = new AttributionLogStore$$ExternalSyntheticLambda2(1);
    public static final AttributionLogStore$$ExternalSyntheticLambda2 INSTANCE$com$google$android$exoplayer2$extractor$mp4$Mp4Extractor$$InternalSyntheticLambda$2$4dadeb02fbb106b85799b5782a0082b645c8326456fdf0106d32ad45e44d38fd$0 = new AttributionLogStore$$ExternalSyntheticLambda2(2);
    public static final AttributionLogStore$$ExternalSyntheticLambda2 INSTANCE = new AttributionLogStore$$ExternalSyntheticLambda2(0);

    @Override // io.belriza.AttributionLogStore.EntryFactory
    public Object call(int i, Object dto) {
        return new InAppMessage(i, (LogRecord) dto);
    }
        @Override
        public Object apply(Object input) {
                // Reads every row first to learn the total length, then copies the chunks in row
                // order. For example, blobs of 3 and 5 bytes give an 8-byte array with the second
                // blob at offset 3.
                Cursor cursor = (Cursor) input;
                Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
                ArrayList chunks = new ArrayList();
                int totalLength = 0;
                while (cursor.moveToNext()) {
                        byte[] blob = cursor.getBlob(0);
                        chunks.add(blob);
                        totalLength += blob.length;
                }
                byte[] result = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                        byte[] chunk = (byte[]) chunks.get(index);
                        System.arraycopy(chunk, 0, result, offset, chunk.length);
                        offset += chunk.length;
                }
                return result;
        }


    public AttributionLogStore$$ExternalSyntheticLambda2(int i) {
    }

        @Override
        public Extractor[] createExtractors() {
                return new Extractor[]{new Mp4Extractor(0)};
        }
}
