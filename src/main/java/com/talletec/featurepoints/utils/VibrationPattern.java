/*
 * Declares three shared vibration pattern arrays, each of length zero.
 */
package com.talletec.featurepoints.utils;

public class VibrationPattern {
    public static final long[] WARNING  = new long[]{}, ERROR = new long[]{}, SUCCESS = new long[]{};
}
