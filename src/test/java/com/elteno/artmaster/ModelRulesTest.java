/*
 * Tests model rules below the screens: the collections loader keeps the cached collections-loc.xml
 * only while the stored collections.version matches the served one, downloads again after a failed
 * download, and fails on broken or empty content. Other tests cover the quiz generator's answers
 * and its no-repeat window, collection counters and purchases, and MD5 hex output. The reload
 * helper overwrites the cache, calls CollectionsModel.init directly, and waits until a callback
 * has recorded "complete" or the failure message, so each case asserts on a single string.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.quiz.Quiz;
import com.elteno.artmaster.model.quiz.QuizGenerator;
import com.elteno.artmaster.utils.DigestUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelRulesTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Loads the collections again, with the cached file changed by the given text. */
    private static String reload(CollectionsActivity activity, String cached) throws Exception {
        // The cache is overwritten before init, so whether the written text shows up afterwards
        // tells whether the loader reused the cache or downloaded.
        File file = new File(AppModel.getFilesDir(), "collections-loc.xml");
        Files.write(file.toPath(), cached.getBytes(StandardCharsets.UTF_8));
        // Holds null until a callback fires; onComplete stores "complete" and onFail stores its
        // message.
        AtomicReference<String> result = new AtomicReference<String>();
        CollectionsModel.getInstance().init(activity, new CompleteFailDelegate() {
            @Override
            public void onComplete() {
                result.set("complete");
            }

            @Override
            public void onFail(String msg) {
                result.set(msg);
            }
        });
        // The callbacks can come later than init returns, so the helper polls until one of them
        // has set a value.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Reads back the cached collections file as UTF-8, which after a download holds the served
     * text.
     */
    private static String cached() throws Exception {
        return new String(Files.readAllBytes(new File(AppModel.getFilesDir(), "collections-loc.xml").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void collectionsLoaderReusesTheCacheOnlyWhileTheVersionMatches() throws Exception {
        CollectionsActivity activity = startApp();
        String served = cached();
        String version = new String(Files.readAllBytes(new File("stubs/content/collections-loc.version").toPath()), StandardCharsets.UTF_8);
        // After the first start, the stored collections.version equals the served version file,
        // and that match is what lets a later load reuse the cache.
        assertEquals(version, AppModel.getPreferences().getString("collections.version", ""));

        assertEquals("complete", reload(activity, served.replace("Masters of Light", "Cached")));
        assertEquals("Cached", collection(0).title);

        // With a mismatched version the loader downloads again: the served title returns, the
        // cache is rewritten to the served text and the stored version is brought up to date.
        AppModel.getPreferences().edit().putString("collections.version", "old").commit();
        assertEquals("complete", reload(activity, served.replace("Masters of Light", "Cached")));
        assertEquals("Masters of Light", collection(0).title);
        assertEquals(served, cached());
        assertEquals(version, AppModel.getPreferences().getString("collections.version", ""));

        // With the version matching again, the truncated XML in the cache is read and reported as
        // the failure message, not replaced by a download.
        assertEquals("Get collections fail", reload(activity, "<collections><collection id="));
    }

    @Test
    public void collectionsLoaderDownloadsAgainAfterAFailedDownloadAndFailsOnNoCollections() throws Exception {
        CollectionsActivity activity = startApp();
        String served = cached();
        // The temp folder announces version new but serves no collections-loc.xml, so the download
        // fails and init reports failure instead of falling back to the cache.
        Files.write(folder.newFile("collections-loc.version").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        server.stop();
        serve(folder.getRoot());
        assertEquals("Get collections fail", reload(activity, served.replace("Masters of Light", "Cached")));

        // Once the file is served, the next init downloads again instead of trusting the cache, as
        // the served title shows.
        Files.write(folder.newFile("collections-loc.xml").toPath(), served.getBytes(StandardCharsets.UTF_8));
        assertEquals("complete", reload(activity, served.replace("Masters of Light", "Cached")));
        assertEquals("Masters of Light", collection(0).title);

        String empty = "<collections localizations=\"en\"/>";
        Files.write(new File(folder.getRoot(), "collections-loc.xml").toPath(), empty.getBytes(StandardCharsets.UTF_8));
        // Both the served file and the cache now hold a collections element with no collection,
        // and the matching version makes the loader read it; such content fails the load.
        AppModel.getPreferences().edit().putString("collections.version", "new").commit();
        assertEquals("Get collections fail", reload(activity, empty));
    }

    @Test
    public void quizHasFourDistinctPaintersAndRepeatsNoRecentPicture() throws Exception {
        startApp();
        QuizGenerator generator = new QuizGenerator(collection(0));
        Quiz before = null;
        Quiz last = null;
        // Forty rounds give many chances for a repeat, each checked against the two quizzes before
        // it.
        for (int i = 0; i < 40; i++) {
            Quiz quiz = generator.getQuiz();
            // A set of the four answers has size four only when no painter appears twice.
            assertEquals(4, new HashSet<String>(Arrays.asList(quiz.answers)).size());
            // getRightPosition must point at the answer equal to the shown picture's author.
            assertEquals(quiz.picture.author, quiz.answers[quiz.getRightPosition()]);
            assertTrue(last == null || last.picture != quiz.picture);
            assertTrue(before == null || before.picture != quiz.picture);
            // before and last hold the two previous quizzes, so a picture may come back at the
            // third quiz after it at the earliest.
            before = last;
            last = quiz;
        }
    }

    @Test
    public void collectionCounters() throws Exception {
        startApp();
        CollectionsModel model = CollectionsModel.getInstance();
        // Nothing has been answered yet, so the guess rate and the passed count both start at
        // zero.
        assertEquals(0, model.getGuessRatePercents());
        assertEquals(0, model.getCollectionsPassed());
        collection(0).picturesDone = 4;
        collection(1).picturesDone = 3;
        // Collection 0 has all 4 of its pictures done and collection 1 only 3, so exactly one
        // collection counts as passed.
        assertEquals(1, model.getCollectionsPassed());
        assertEquals(-4, model.getRemainToUnlock(collection(1)));

        collection(2).isPurchased = false;
        // An id that matches no collection's productId marks nothing purchased; only the
        // collection's own productId does.
        model.purchaseComplete("unknown");
        assertFalse(collection(2).isPurchased);
        model.purchaseComplete(collection(2).productId);
        assertTrue(collection(2).isPurchased);
    }

    @Test
    public void md5HexOfAKnownValue() {
        // The MD5 of "abc" is a widely published value, so this checks both the hashing and the
        // lowercase hex output.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5Hex("abc".getBytes(StandardCharsets.US_ASCII)));
    }
}
