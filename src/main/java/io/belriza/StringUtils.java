/*
 * Null-tolerant emptiness and blankness checks, plus a per-character test that a string fits in
 * ISO 8859-1.
 */
package io.belriza;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        // trim drops every leading and trailing char up to U+0020, so a string of only spaces and
        // tabs counts as blank.
        return s == null || s.trim().isEmpty();
    }

    /** Whether every character is in ISO 8859-1. */
    public static boolean isLatin1(String s) {
        // s must be non-null, since length() is called on it, and an empty string returns true.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 255) {
                return false;
            }
        }
        return true;
    }
}
