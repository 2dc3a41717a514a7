package com.talletec.featurepoints;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Helpers shared by the pages and activities.
 */
public class Lib {

    /**
     * The value of key in a command URL such as "native:openBrowserLink=1&link=..&title=..", still
     * encoded; "" when the key is absent. A key may be given with or without its "=".
     */
    public static String getItemForQuery(String url, String key) {
        if (url == null || key == null)
            return "";
        String name = key.endsWith("=") ? key.substring(0, key.length() - 1) : key;
        int from = 0;
        while (true) {
            int at = url.indexOf(name + "=", from);
            if (at < 0)
                return "";
            if (at == 0 || "?&:/;#".indexOf(url.charAt(at - 1)) >= 0) {
                int start = at + name.length() + 1;
                int end = url.indexOf('&', start);
                return end < 0 ? url.substring(start) : url.substring(start, end);
            }
            from = at + 1;
        }
    }

    /** The app's user agent: the given one with the app's name in front. */
    public static String getUserAgent(String userAgent) {
        return ("FeaturePointsApp " + (userAgent == null ? "" : userAgent)).trim();
    }

    /** Draws the view; one that is not laid out yet is laid out at the size of the window. */
    public static Bitmap getBitmapFromView(View view, WindowManager windowManager) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bitmap as a PNG in Base64. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Spins the image round its centre until its animation is cleared. */
    public static void applyImageAnimationRotate(ImageView image) {
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        image.startAnimation(rotation);
    }

    /** The drawable scaled to width x height pixels. */
    public static Drawable resizeDrawable(Resources resources, Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(resources, bitmap);
    }
}
