/*
 * Checks the start path. A normal start reaches the collections screen with the served content
 * parsed into the model. A start with the content server stopped shows the retry view with the
 * spinner hidden, and pressing retry after serving the content again opens CollectionsActivity.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.PictureCollection;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTest {

    @Test
    public void startReachesCollectionsWithTheParsedCollections() throws Exception {
        startApp();
        // The served content has 3 collections, and 8 distinct painters across them.
        assertEquals(3, CollectionsModel.getInstance().getCollections().size());
        PictureCollection first = collection(0);
        assertEquals("Masters of Light", first.title);
        assertEquals(4, first.pictures.size());
        assertEquals("Water Lilies", first.pictures.get(0).title);
        assertEquals("Claude Monet", first.pictures.get(0).author);
        assertTrue(collection(1).isLocked);
        assertTrue(collection(2).isPremium());
        assertEquals(8, CollectionsModel.getInstance().getAuthors().size());
    }

    @Test
    public void failureShowsRetryAndRetryReachesCollections() throws Exception {
        // Stopping the server before MainActivity is built makes the first load fail.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = main.findViewById(R.id.retryContainer);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // On failure the spinner is hidden while the retry container shows.
        assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());

        // With stubs/content served again, the retry button loads the content, starts
        // CollectionsActivity and finishes the main activity.
        serve(new File("stubs/content"));
        main.findViewById(R.id.button3).performClick();
        assertEquals(CollectionsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(3, CollectionsModel.getInstance().getCollections().size());
    }
}
