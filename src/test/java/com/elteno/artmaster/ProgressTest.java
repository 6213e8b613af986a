/*
 * Checks that progress written with storeCollections comes back at the next app start. It also
 * checks that resetCollections clears the pictures done and the done flags, and that this cleared
 * state is what the following start loads.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.PictureCollection;

import org.junit.Test;

public class ProgressTest extends AppTest {

    @Test
    public void storedProgressIsRestoredAtTheNextStartAndResetClearsIt() throws Exception {
        startApp();
        PictureCollection first = collection(0);
        first.pictures.get(1).isDone = true;
        first.picturesDone = 1;
        first.totalShows = 3;
        first.totalCorrectAnswers = 1;
        first.isChanged = true;
        CollectionsModel.getInstance().storeCollections();

        startApp();
        first = collection(0);
        assertEquals(1, first.picturesDone);
        assertTrue(first.pictures.get(1).isDone);
        assertFalse(first.pictures.get(0).isDone);
        assertEquals(3, first.totalShows);
        assertEquals(1, first.totalCorrectAnswers);
        // Collection 1 was never edited, so its counters are still zero after the restart.
        assertEquals(0, collection(1).totalShows);

        CollectionsModel.getInstance().resetCollections();
        // The reset acts on the objects already held, here the ones loaded by the second start.
        assertEquals(0, first.picturesDone);
        assertFalse(first.pictures.get(1).isDone);
        CollectionsModel.getInstance().storeCollections();
        startApp();
        assertEquals(0, collection(0).picturesDone);
        // The show count is zero too once the reset is stored and loaded again.
        assertEquals(0, collection(0).totalShows);
        assertFalse(collection(0).pictures.get(1).isDone);
    }
}
