package com.talvato.android.quinoa.lib.region;

/**
 * Whether a position lies in the United States: the lower 48 states, Alaska, Hawaii or Puerto Rico,
 * each taken as its bounding box.
 */
public class RegionChecker {
    // south, north, west, east
    private static final double[][] USA_BOXES = {
            {24.4, 49.4, -124.8, -66.9},
            {51.2, 71.4, -179.2, -129.9},
            {18.9, 22.3, -160.3, -154.8},
            {17.9, 18.6, -67.3, -65.2},
    };

    public boolean isInUnitedStates(double latitude, double longitude) {
        for (double[] box : USA_BOXES) {
            if (latitude >= box[0] && latitude <= box[1] && longitude >= box[2] && longitude <= box[3]) {
                return true;
            }
        }
        return false;
    }
}
