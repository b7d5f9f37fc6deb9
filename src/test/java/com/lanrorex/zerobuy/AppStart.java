/*
 * Drives the app's start for inspection rather than checking it. Each screen is captured by show,
 * which renders the window's decor view at its laid-out size into a PNG. show then prints, in
 * depth-first order, the text of every shown TextView whose text isn't empty, by way of
 * printTexts.
 */
package com.lanrorex.zerobuy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrorex.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (not a test, asserts nothing): mvn -B test -Dtest=AppStart
 * Starts the shop/store replacement behind the proxy setting, launches WelcomeActivity as the launcher
 * would, follows it into MainActivity, and leaves a screenshot of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "splash");
        // Advances the main looper's clock by one second, so work the welcome screen posted with a
        // delay of up to a second runs; waitFor then keeps idling until it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(welcome::isFinishing);
        // Prints the latest toast, so whatever the welcome screen reported while starting appears
        // in the output.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Builds MainActivity from the intent WelcomeActivity started, reproducing the launch it
        // asked for.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        show(main, "main");
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so it has a size; createBitmap refuses a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    static void printTexts(View view) {
        // Only shown views with text are printed, so hidden pages and empty fields stay out of the
        // output.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
