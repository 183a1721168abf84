/*
 * Renders the launched main activity into a PNG for manual inspection rather than asserting
 * anything. It prints each visible TextView's text to standard output, then measures, lays out and
 * draws the window's decor view into a bitmap at the configured screen size. Native graphics mode
 * is what makes the drawing produce real pixels.
 */
package com.miveno.mcbuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a device would, prints what the screen shows and saves target/screen.png.
 *  Not part of the normal test run: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // Lets start-up transactions finish so the printed texts and picture show the first
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // These are the configured dp sizes times xxhdpi's density of 3, so 360dp becomes 1080
        // pixels.
        int w = dm.widthPixels, h = dm.heightPixels;
        // Measured exactly to the display, so the whole screen is laid out without a real window.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // target must already exist, as it does under Maven, or opening the stream throws; PNG
        // ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png (" + w + "x" + h + ")");
    }

    private static void printTexts(View v) {
        // Hidden views and everything under them are skipped; Buttons and other TextView
        // subclasses print too, and empty texts are left out.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
