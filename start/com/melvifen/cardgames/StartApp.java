/*
 * Brings up the app's home screen under Robolectric and reads it back. The local games server
 * starts first, so the activity's requests reach it, and then MainTabActivity is built from the
 * launcher intent. Next, real time and the main-looper clock are stepped together until the home
 * tab has filled in. Only then are the toolbar, tabs and category grids read, and the whole window
 * is drawn to a bitmap.
 */
package com.melvifen.cardgames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import gamesapi.GamesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app (README): MainTabActivity under Robolectric, started as the launcher starts
 * it, against the games server from stubs/. Prints what the main screen shows and writes a picture
 * of it to target/main-screen.png. It asserts nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This has to run before the activity is built, because it sets the cardgames.api.url
        // property that sends the app's requests to the local server; a second call while the
        // server runs does nothing.
        GamesServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the findViewById calls below.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
        LinearLayout categories = activity.findViewById(R.id.mainlinla);
        // Until the home tab shows its five categories, then a little longer for the thumbnails.
        for (int i = 0; i < 200 && categories.getChildCount() < 10; i++) {
            idle();
        }
        for (int i = 0; i < 10; i++) {
            idle();
        }

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The first child of the tab layout is the strip that holds one view per tab, and each of
        // those views is read as a TextView.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            System.out.println("Tab: " + ((TextView) tabStrip.getChildAt(i)).getText());
        }
        for (int i = 0; i < categories.getChildCount(); i++) {
            View child = categories.getChildAt(i);
            if (child instanceof TextView) {
                System.out.println(((TextView) child).getText() + ":");
            } else {
                // Any child that is not a TextView is taken to be a grid; getChildCount counts
                // only the item views laid out inside the 400x800 dp window, not every game in the
                // adapter.
                RecyclerView grid = (RecyclerView) child;
                for (int j = 0; j < grid.getChildCount(); j++) {
                    System.out.println("    " + ((TextView) grid.getChildAt(j).findViewById(R.id.name)).getText());
                }
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The window must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so target must exist there or the stream
        // cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main-screen.png");
    }

    private static void idle() throws InterruptedException {
        // The real-time sleep lets the server and loading threads make progress; idleFor then
        // moves the main looper's clock forward 50 ms, so tasks posted or delayed until then run.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
