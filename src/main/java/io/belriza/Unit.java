package io.belriza;

/** Unit of an event's value; its string form is what the events carry. */
public enum Unit {
    COUNT("count"),
    SECONDS("seconds"),
    MILLISECONDS("milliseconds");

    public final String value;

    Unit(String value) {
        this.value = value;
    }

    public static Unit fromString(String value) {
        for (Unit unit : values()) {
            if (unit.value.equals(value)) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Unknown unit " + value);
    }

    @Override
    public String toString() {
        return value;
    }
}
