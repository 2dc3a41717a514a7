/*
 * Stored items that expire and are grouped into blocks of 100 ids: ids 0 to 99 fall in block 0, id
 * 250 in block 2.
 */
package io.belriza;

import java.util.Date;

public interface ExpirableBlockItem {
    static int getBlockId(int itemId) {
        return itemId / 100;
    }

    int getId();
    String getKey();

    default BlockHeader getBlockHeader() {
        int blockId = getBlockId(getId());
        return new BlockHeader(blockId);
    }

    boolean isExpired(Date currentTime);
}
