/*
 * Checked exception that names the rejected field and builds a message stating the value and the
 * rule it broke.
 */
package io.belriza;

/** A field of an event or setting that breaks its length or character rules. */
public class InvalidFieldException extends Exception {
    public final String field;

    public InvalidFieldException(String field, String value, int maxLength, String charset) {
        this(field, value, 0, maxLength, charset);
    }

    public InvalidFieldException(String field, String value, int minLength, int maxLength, String charset) {
        // Example: ("currency", "usd", 3, 4, "ISO 4217") reads: Invalid currency 'usd': it must be
        // ISO 4217 with a length of at least 3 and less than 4.
        super("Invalid " + field + " '" + value + "': it must be " + charset + " with a length of at least "
                + minLength + " and less than " + maxLength);
        this.field = field;
    }

    public InvalidFieldException(String field, double value) {
        super("Invalid " + field + ": " + value);
        this.field = field;
    }
}
