/*
 * Builds readable device details: a display name from the build manufacturer and model, the screen
 * orientation as a localized string, and a density bucket name. Methods that take a Context return
 * an empty string when it is null.
 */
package TR.calnovan;

import android.content.Context;
import android.os.Build;

import com.tapr.R;

public final class DeviceInfo {
    /**
     * Upper-cases only the first character. Null or empty input returns an empty string, and text
     * that already starts in upper case is returned unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        char charAt = text.charAt(0);
        if (Character.isUpperCase(charAt)) {
            return text;
        }
        return Character.toUpperCase(charAt) + text.substring(1);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it, e.g. manufacturer
        // "acme" with model "acme X1" gives "Acme X1". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static String getOrientation(Context context) {
        if (context == null) {
            return "";
        }
        int orientation = context.getResources().getConfiguration().orientation;
        // 1 and 2 are Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE; any other
        // value maps to the unknown string.
        return orientation != 1 ? orientation != 2 ? context.getString(R.string.unknown) : context.getResources().getString(R.string.orientation_landscape) : context.getResources().getString(R.string.orientation_portrait);
    }

    public static String getScreenDensity(Context context) {
        if (context == null) {
            return "";
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Picks the highest bucket whose threshold the density reaches, e.g. 2.625 gives "xhdpi";
        // anything below 1.0 gives "ldpi".
        return density >= 4.0f ? "xxxhdpi" : density >= 3.0f ? "xxhdpi" : density >= 2.0f ? "xhdpi" : density >= 1.5f ? "hdpi" : density >= 1.0f ? "mdpi" : "ldpi";
    }
}
