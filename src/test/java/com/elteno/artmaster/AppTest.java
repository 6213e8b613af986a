/*
 * Base for the app tests. Every test gets a fresh content server on stubs/content with the app's
 * base URL pointed at it, and the helpers drive the main looper until asynchronous work lands.
 */
package com.elteno.artmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.PictureCollection;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Serves the content stand-in and starts the app as its launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        serve(new File("stubs/content"));
    }

    /** Serves the given folder and points the app at it. */
    protected void serve(File root) throws IOException {
        server = new ContentServer(root);
        AppModel.URL_COLLECTIONS_BASE = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 15 s, checking every 20 ms. Each idle runs the main-thread tasks posted in
        // the meantime, such as background task results, and a timeout ends in an AssertionError.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent in place, so the wait does not consume it; getNextStartedActivity
        // below then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static CollectionsActivity startApp() throws InterruptedException {
        // Runs the start screen through sign-in and init, then builds the collections screen from
        // the intent it started, as the launcher path would.
        Intent intent = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        return Robolectric.buildActivity(CollectionsActivity.class, intent).setup().get();
    }

    protected static PictureCollection collection(int index) {
        // Indexes into the model's shared list, in the order the app loaded it.
        return CollectionsModel.getInstance().getCollections().get(index);
    }
}
