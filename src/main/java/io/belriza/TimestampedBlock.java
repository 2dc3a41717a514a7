/*
 * Adds to a block header the start time recorded in the block index, which is used to expire old
 * blocks.
 */
package io.belriza;

import java.util.Date;

public class TimestampedBlock extends BlockHeader {
    public final Date timestamp;

    public TimestampedBlock(int blockId, Date timestamp) {
        super(blockId);
        this.timestamp = timestamp;
    }
}
