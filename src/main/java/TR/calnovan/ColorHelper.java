/*
 * Resolves theme color attributes against a view or context, tests whether a color is light, and
 * blends one color over another. Both getColor overloads follow the same rule: if the resolved
 * attribute has a resource id, the color is read through ContextCompat; otherwise its inline data
 * is used as the color.
 */
package TR.calnovan;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ColorHelper {
    /**
     * Returns obj unchanged when it is non-null; otherwise throws, putting the index in the
     * message.
     */
    public static Object checkElementNotNull(Object obj, int index) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException("at index " + index);
    }

    public static int getColor(View view, int attribute) {
        Context context = view.getContext();
        // resolveTypedValueOrThrow throws instead of returning null and names the view's class in
        // the error, so this overload has no fallback value.
        TypedValue typedValue = MaterialAttributes.resolveTypedValueOrThrow(view.getContext(), attribute, view.getClass().getCanonicalName());
        int resourceId = typedValue.resourceId;
        return resourceId != 0 ? ContextCompat.getColor(context, resourceId) : typedValue.data;
    }

    public static boolean isColorLight(int color) {
        // A color of 0 (fully transparent black) is always treated as not light; any other color
        // counts as light when its luminance is above 0.5.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int layer(int background, int overlay, float ratio) {
        // Scales the overlay's own alpha by ratio before compositing it over background; for
        // example, overlay alpha 200 with ratio 0.5 gives alpha 100.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(((float) Color.alpha(overlay)) * ratio)), background);
    }

    public static int getColor(Context context, int attribute, int defaultValue) {
        TypedValue resolve = MaterialAttributes.resolve(context, attribute);
        // defaultValue is returned only when the attribute cannot be resolved in the theme.
        return resolve != null ? resolve.resourceId != 0 ? ContextCompat.getColor(context, resolve.resourceId) : resolve.data : defaultValue;
    }
}
