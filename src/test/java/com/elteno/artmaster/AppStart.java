/*
 * A manual run of the full start-up against the content folder. It waits for the start screen to
 * open another activity, builds the collections screen from that intent, prints each collection's
 * state and renders the screen to a PNG. NATIVE graphics mode makes the drawing produce real
 * pixels.
 */
package com.elteno.artmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.PictureCollection;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as its host (not part of the test run): mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/content"));
        // Set before the start screen is built, so every download goes to the local server.
        AppModel.URL_COLLECTIONS_BASE = server.url();
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity next = null;
        // Polls for up to 30 s. Each pass runs the main looper's queued work, where the init
        // callbacks land, then sleeps 50 ms while background work goes on.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                // Robolectric only records the started intent, so the next activity is built by
                // hand from it.
                next = Robolectric.buildActivity(CollectionsActivity.class, intent).setup().get();
            }
        }
        if (next == null) {
            throw new AssertionError("start-up did not reach the collections");
        }
        System.out.println("Activity reached: " + next.getClass().getSimpleName());
        for (PictureCollection collection : CollectionsModel.getInstance().getCollections()) {
            System.out.println("  " + collection.title + "  " + collection.picturesDone + "/" + collection.pictures.size()
                    + (collection.isLocked ? "  locked" : "") + (collection.isPremium() ? "  premium" : ""));
        }
        // A short pause lets background image loads post their results, which the idle below then
        // delivers.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View root = next.getWindow().getDecorView();
        // No window lays the views out here, so the decor view is measured and laid out at 480 by
        // 800 by hand before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
        server.stop();
    }
}
