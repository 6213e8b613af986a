/*
 * Robolectric tests of achievements against the started app. One follows a single finished picture
 * from the model through the toast to the faded list. The other checks that progress stored in one
 * start marks achievements in the next.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elteno.artmaster.model.achievs.Achievement;
import com.elteno.artmaster.model.achievs.AchievementsModel;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.Picture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AchievementsTest extends AppTest {

    @Test
    public void reachedAchievementIsToastedAndListedAsReached() throws Exception {
        startApp();
        // Set as a tap on the collection would set it before the quiz screen is built.
        CollectionsModel.getInstance().currentCollection = collection(0);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        Achievement first = AchievementsModel.getInstance().getAchievements().get(0);
        assertFalse(first.isReached);

        Picture picture = collection(0).pictures.get(0);
        // This one picture is expected to reach the first achievement and toast it with its title.
        CollectionsModel.getInstance().pictureDone(quiz, picture, true);
        assertTrue(first.isReached);
        Toast toast = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0);
        assertEquals(first.title, ((TextView) toast.getView().findViewById(R.id.textView1)).getText().toString());

        AchievementsActivity activity = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // Without a layout pass the list has no child views; populateItems creates them so
        // getChildAt works.
        shadowOf(list).populateItems();
        assertEquals(5, list.getCount());
        View reached = list.getChildAt(0);
        assertEquals(first.title, ((TextView) reached.findViewById(R.id.textView1)).getText().toString());
        assertEquals(1f, reached.getAlpha(), 0f);
        // Only the first is reached, so the second row keeps the faded alpha.
        assertTrue(list.getChildAt(1).getAlpha() < 1f);
    }

    @Test
    public void restoredProgressMarksAchievementsAtStart() throws Exception {
        startApp();
        for (Picture picture : collection(0).pictures) {
            picture.isDone = true;
        }
        collection(0).picturesDone = 4;
        collection(0).isChanged = true;
        // The progress is written out before the second start, which is expected to read it back
        // before the achievements are built.
        CollectionsModel.getInstance().storeCollections();
        startApp();
        // Expected flags in the file's order, for four pictures done in the first collection.
        boolean[] expected = {true, true, false, true, false};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], AchievementsModel.getInstance().getAchievements().get(i).isReached);
        }
    }
}
