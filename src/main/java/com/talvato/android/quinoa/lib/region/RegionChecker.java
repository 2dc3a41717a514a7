package com.talvato.android.quinoa.lib.region;

/**
 * Whether a position lies in the United States: the lower 48 states, Alaska, Hawaii or Puerto Rico,
 * each taken as a simplified outline (latitude, longitude pairs) of its border and coast.
 */
public class RegionChecker {
    private static final double[][] USA_OUTLINES = {
            // the lower 48 states
            {
                48.38, -124.72, 48.25, -123.3, 48.7, -123.05, 49, -123.32, 49, -95.15, 48.6, -93.4, 48, -89.6,
                48.3, -88.4, 47.5, -86, 46.51, -84.6, 46.51, -84.1, 46, -83.5, 45.3, -82.5, 43, -82.415, 42.6, -82.52,
                42.35, -82.92, 42.32, -83.06, 42.05, -83.15, 41.68, -82.68, 42.35, -80, 42.87, -78.92, 43.08, -79.06,
                43.26, -79.06, 43.6, -78.7, 43.6, -76.8, 44.1, -76.4, 44.72, -75.45, 45, -74.75, 45, -71.5, 45.3, -71.08,
                46.4, -70.05, 47.45, -69.22, 47.35, -68.35, 47.07, -67.79, 45.94, -67.78, 45.15, -67.1, 44.8, -66.95,
                43.5, -70, 42.6, -70.6, 42.1, -70, 41.7, -69.9, 41, -71.8, 40.5, -73.9, 39.4, -74.2, 38.9, -74.9,
                37, -75.9, 35.2, -75.5, 34.6, -76.5, 33.8, -78, 32, -80.8, 30.7, -81.4, 28.5, -80.5, 26.9, -80,
                25.7, -80.1, 25.1, -80.35, 24.5, -81.8, 26.1, -81.8, 27.7, -82.8, 29, -83.2, 29.9, -84.3, 29.6, -85.3,
                30.3, -87.5, 30.2, -88.5, 29, -89.1, 29.2, -90.5, 29.5, -92.5, 29.6, -94, 29.1, -95, 27.8, -97.1,
                25.96, -97.14, 25.84, -97.4, 25.885, -97.5, 26.05, -98.3, 27.5, -99.5, 28.7, -100.5, 29.8, -101.4,
                28.97, -103.15, 29.56, -104.37, 31.3, -105.9, 31.78, -106.53, 31.78, -108.21, 31.33, -108.21,
                31.33, -111.07, 32.49, -114.81, 32.72, -114.72, 32.53, -117.12, 34, -118.8, 34.45, -120.5, 36.3, -121.9,
                38, -123, 40.44, -124.41, 46.25, -124.1
            },
            // Alaska
            {
                69.65, -141, 60.3, -141, 59.6, -135, 56, -130, 54.7, -130.6, 54.5, -133.4, 59, -139, 60, -145,
                59, -151.5, 57, -152, 54.3, -163, 51, -179.9, 60, -179.9, 63.3, -173, 65.5, -169, 68.9, -166.8,
                71.4, -156.5
            },
            // Hawaii
            {
                18.9, -160.3, 22.3, -160.3, 22.3, -154.8, 18.9, -154.8
            },
            // Puerto Rico
            {
                17.9, -67.3, 18.6, -67.3, 18.6, -65.2, 17.9, -65.2
            }
    };

    public boolean isInUnitedStates(double latitude, double longitude) {
        for (double[] outline : USA_OUTLINES) {
            // a ray from the position eastwards crosses the outline an odd number of times when inside
            boolean inside = false;
            for (int i = 0, j = outline.length - 2; i < outline.length; j = i, i += 2) {
                if ((outline[i] > latitude) != (outline[j] > latitude) && longitude < outline[i + 1]
                        + (latitude - outline[i]) * (outline[j + 1] - outline[i + 1]) / (outline[j] - outline[i])) {
                    inside = !inside;
                }
            }
            if (inside) {
                return true;
            }
        }
        return false;
    }
}
