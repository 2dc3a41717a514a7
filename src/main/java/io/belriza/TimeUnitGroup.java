/*
 * Limits time values to two Unit members, milliseconds and seconds, and maps each constant back to
 * its Unit.
 */
package io.belriza;

public enum TimeUnitGroup {
    MILLISECONDS(Unit.MILLISECONDS),
    SECONDS(Unit.SECONDS);

    private final Unit base;

    TimeUnitGroup(Unit base) {
        this.base = base;
    }

    @Override
    public String toString() {
        return base.toString();
    }

    public Unit toUnit() {
        return base;
    }
}
