package com.talletec.featurepoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talletec.featurepoints.utils.Constants;

import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): opens the manifest's launcher activity with the app's server
 * on this machine and layout data in DataBox, prints what the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    @Test
    public void start() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            Constants.END_POINT_URL = server.url("/").toString();
            // The layout data that the app's server gives, set as the app sets it: tabs, points,
            // a hero page and tables for the native parts.
            HomeNativeTest.fill(new ColorDrawable(Color.rgb(255, 152, 0)));
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
            launch.setClassName(info.packageName, info.name);
            Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Start: " + info.name);
            StringBuilder page = new StringBuilder();
            show(a.getWindow().getDecorView(), page);
            assertEquals(Constants.homeUrl(), page.toString());

            View v = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/start.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("screenshot: target/start.png " + v.getWidth() + "x" + v.getHeight());
        } finally {
            DataBox.getInstance().destroy();
        }
    }

    // Prints the shown texts and pages; page gets the URL of the shown page.
    private static void show(View v, StringBuilder page) {
        if (!v.isShown())
            return;
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            System.out.println("page: " + url);
            if (page.length() == 0 && url != null)
                page.append(url);
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                show(((ViewGroup) v).getChildAt(i), page);
    }
}
