/*
 * Packs a major and a minor version into one long, major in the high 32 bits and minor in the low
 * 32, and renders it as text.
 */
package io.belriza;

public class PackedVersion implements Version {
    public final static PackedVersion CURRENT = new PackedVersion(4, 37);

    public final long packedValue;

    public PackedVersion(long packedValue) {
        this.packedValue = packedValue;
    }

    public PackedVersion(int major, int minor) {
        this.packedValue = (((long) major) << 32) | (((long) minor) & 0xffffffffL);
    }

    public String toDisplayString() {
        // Splits minor into tens and units, so CURRENT (4, 37) displays as 4.3.7 while getName
        // gives 4.37.
        return "" + getMajor() + "." + (getMinor() / 10) + "." + (getMinor() % 10);
    }

    @Override
    public int getMajor() {
        return (int) (this.packedValue >> 32);
    }

    @Override
    public int getMinor() {
        return (int) (this.packedValue & 0xffffffffL);
    }

    @Override
    public String getName() {
        return getMajor() + "." + getMinor();
    }

    @Override
    public String toString() {
        return getName();
    }
}
