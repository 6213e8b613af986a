/*
 * Drives QuizActivity through Robolectric. The tests open a collection, answer right or wrong,
 * wait out the timed move to the next quiz, finish the last picture to get the complete dialog,
 * pass the unlock count to get the toast, and check that image files are closed. The helpers find
 * the shown picture by the title on screen and pick an answer button by comparing its text with
 * that picture's author. Button skins are told apart by comparing drawable constant states.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.Picture;
import com.elteno.artmaster.model.collections.PictureCollection;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class QuizActivityTest extends AppTest {

    /**
     * Controller of the last opened quiz, kept so a test can pause the activity before restarting
     * the app.
     */
    private ActivityController<QuizActivity> quiz;

    private QuizActivity openQuiz(int index) throws Exception {
        startApp();
        // The quiz reads its collection from currentCollection, so this is set before the activity
        // is built.
        CollectionsModel.getInstance().currentCollection = collection(index);
        quiz = Robolectric.buildActivity(QuizActivity.class).setup();
        return quiz.get();
    }

    /** The picture on screen, found by its title. */
    private static Picture shown(QuizActivity activity) {
        // Titles must be unique within the collection for this lookup to find the right picture;
        // when nothing matches, the test fails with the title.
        String title = ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
        for (Picture picture : CollectionsModel.getInstance().currentCollection.pictures) {
            if (picture.title.equals(title)) {
                return picture;
            }
        }
        throw new AssertionError(title);
    }

    private static Button button(QuizActivity activity, boolean right) {
        String author = shown(activity).author;
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            Button button = (Button) activity.findViewById(id);
            // With right true this returns the button showing the author; with right false it
            // returns the first button that does not.
            if (button.getText().toString().equals(author) == right) {
                return button;
            }
        }
        // Reached when no button fits, for example when the author is not among the answers.
        throw new AssertionError();
    }

    private static boolean hasSkin(Button button, int skin) {
        // Drawables from the same resource share one ConstantState, so an identity match tells
        // which skin is set without comparing pixels.
        return button.getBackground().getConstantState() == button.getContext().getDrawable(skin).getConstantState();
    }

    /** Marks done the given number of pictures other than the one on screen. */
    private static void markOthersDone(QuizActivity activity, int count) {
        PictureCollection collection = CollectionsModel.getInstance().currentCollection;
        for (Picture picture : collection.pictures) {
            // The shown picture is skipped so that answering it is the step that completes the
            // count; each mark also raises picturesDone by one.
            if (count > 0 && picture != shown(activity)) {
                picture.isDone = true;
                collection.picturesDone++;
                count--;
            }
        }
    }

    @Test
    public void rightAnswerIsColouredCountedAndKept() throws Exception {
        QuizActivity activity = openQuiz(0);
        Button right = button(activity, true);
        right.performClick();
        assertTrue(hasSkin(right, R.drawable.button_rounded_skin_right));
        // One right answer moves both the progress bar and picturesDone to 1.
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        assertEquals(1, collection(0).picturesDone);

        // Pausing the quiz before the restart lets the answer be kept; the restarted app loads
        // back both counters.
        quiz.pause();
        startApp();
        assertEquals(1, collection(0).picturesDone);
        assertEquals(1, collection(0).totalCorrectAnswers);
    }

    @Test
    public void wrongAnswerHighlightsTheRightOne() throws Exception {
        QuizActivity activity = openQuiz(0);
        Button right = button(activity, true);
        Button wrong = button(activity, false);
        wrong.performClick();
        assertTrue(hasSkin(wrong, R.drawable.button_rounded_skin_wrong));
        assertTrue(hasSkin(right, R.drawable.button_rounded_skin_right));
        // A wrong answer still counts a show but leaves picturesDone at 0.
        assertEquals(0, collection(0).picturesDone);
        assertEquals(1, collection(0).totalShows);
    }

    @Test
    public void nextQuizFollowsAfterTheDelay() throws Exception {
        QuizActivity activity = openQuiz(0);
        Picture first = shown(activity);
        button(activity, true).performClick();
        // Idling the main looper for five seconds runs the delayed switch; the next quiz shows
        // another picture, with the skins back to default.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNotEquals(first, shown(activity));
        assertTrue(hasSkin(button(activity, true), R.drawable.button_rounded_skin_default));
    }

    @Test
    public void shownPicturesLeaveNoFileOpen() throws Exception {
        startApp();
        AtomicBoolean loaded = new AtomicBoolean();
        // The images are loaded first, so the quiz shows them from files, which the open-file
        // check below relies on.
        collection(0).loadPictures(new PictureCollection.OnLoadPicturesListener() {
            @Override
            public void onComplete() {
                loaded.set(true);
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(double progress) {
            }
        });
        waitFor(loaded::get);
        CollectionsModel.getInstance().currentCollection = collection(0);
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class).setup().get();
        button(activity, true).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The folder of the first picture's image file is taken to hold all the pictures.
        String pictures = collection(0).pictures.get(0).getImageFile().getParentFile().getCanonicalPath();
        // Each open descriptor of this process is a link under /proc/self/fd, which exists only on
        // Linux; none may still point into the pictures folder after a picture has been shown and
        // replaced.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().startsWith(pictures));
        }
    }

    @Test
    public void lastPictureShowsTheCompleteDialog() throws Exception {
        QuizActivity activity = openQuiz(0);
        // 3 other pictures marked done, plus the shown one answered right, make all 4 pictures of
        // collection 0 done.
        markOthersDone(activity, 3);
        button(activity, true).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(collection(0).isDone());
    }

    @Test
    public void passingTheUnlockCountShowsTheUnlockedToast() throws Exception {
        QuizActivity activity = openQuiz(0);
        // 2 others plus the right answer make 3 done in collection 0, enough for collection 1 to
        // unlock.
        markOthersDone(activity, 2);
        button(activity, true).performClick();
        assertFalse(collection(1).isLocked);
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        String expected = activity.getString(R.string.collection_unlocked_msg, collection(1).title);
        boolean found = false;
        for (Toast toast : toasts) {
            // The toast uses its own view, so its text is read from textView2 and matched against
            // the formatted unlock message.
            found |= expected.equals(((TextView) toast.getView().findViewById(R.id.textView2)).getText().toString());
        }
        assertTrue(found);
    }
}
