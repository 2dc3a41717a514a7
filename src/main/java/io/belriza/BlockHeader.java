/*
 * Identifies a storage block by integer id, naming it "block_<id>" and mapping it to one of a
 * hundred data store names by the id modulo 100. Ordering, equality and hashing all use the id
 * alone.
 */
package io.belriza;

public class BlockHeader implements Comparable<BlockHeader> {
    public final int blockId;

    public BlockHeader(int blockId) {
        this.blockId = blockId;
    }

    public String blockName() {
        return "block_" + blockId;
    }

    public String dataStoreName() {
        // Blocks 5 and 105 both map to the suffix 5.
        return "belriza-attribution-log-store-data-" + (blockId % 100);
    }

    @Override
    public int compareTo(BlockHeader other) {
        return blockId - other.blockId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof BlockHeader))
            return false;
        BlockHeader that = (BlockHeader)other;
        return blockId == that.blockId;
    }

    @Override
    public int hashCode() {
        return blockId;
    }

    @Override
    public String toString() {
        return blockName();
    }
}
