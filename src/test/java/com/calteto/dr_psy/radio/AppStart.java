/*
 * Drives one full app start inside Robolectric. It prepares the device, builds MainActivity
 * through its whole lifecycle and runs the main looper until the first feed item shows its
 * picture. Then it walks the visible view tree to print texts and draws the decor view into a
 * bitmap. Native graphics mode is needed so the drawing produces real pixels rather than empty
 * shadows.
 */
package com.calteto.dr_psy.radio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): with the stub server up, Robolectric creates RadioApplication and
 * launches MainActivity as Android would; once the feed has loaded, it prints the screen's texts,
 * top to bottom, and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        // Must come before the activity is built, because onCreate already asks the server for the
        // feed and Picasso needs its provider.
        AppTestSupport.startDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = activity.findViewById(R.id.news_feed);
        // Waiting for the first item's drawable, not only for the item, makes the screenshot show
        // a loaded picture.
        AppTestSupport.idleUntil(() -> feed.getChildCount() > 0
                && ((ImageView) feed.getChildAt(0).findViewById(R.id.news_feed_image)).getDrawable() != null);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== Main screen");
        printTexts(screen);
        // The decor view's laid-out size sets the screenshot size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved from the test's working directory. The target folder must
        // already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/main-screen.png");
    }

    /**
     * Depth-first, in child order, which matches top-to-bottom for the vertical layouts here.
     * INVISIBLE and GONE views skip their whole subtree. Buttons are TextViews too, so their
     * labels print.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
