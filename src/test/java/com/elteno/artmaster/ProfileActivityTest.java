/*
 * Checks the figures ProfileActivity shows from the collection counters, and that the Facebook
 * link button, clicked when no session can open, stays enabled and keeps its link label.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileActivityTest extends AppTest {

    /**
     * Reads the text of a TextView, found by id, as a String.
     */
    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresOfTheCollections() throws Exception {
        startApp();
        for (int i = 0; i < 4; i++) {
            collection(0).pictures.get(i).isDone = true;
        }
        collection(0).picturesDone = 4;
        collection(1).picturesDone = 1;
        collection(0).totalShows = 9;
        collection(0).totalCorrectAnswers = 7;
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // 7 correct answers out of 9 shows is 77.8 percent, shown as 78%, so the figure is
        // rounded, not truncated.
        assertEquals("78%", text(activity, R.id.textView4));
        // 5 is the pictures done over all collections, 4 plus 1.
        assertEquals("5", text(activity, R.id.textView5));
        assertEquals(12, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getMax());
        // Only collection 0 is complete, so one collection is passed, out of the 3 collections
        // that set the bar's max.
        assertEquals("1", text(activity, R.id.textView6));
        assertEquals(3, ((ProgressBar) activity.findViewById(R.id.progressBar3)).getMax());
    }

    @Test
    public void linkWithoutFacebookSessionEndsOnLink() throws Exception {
        startApp();
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.button1);
        assertEquals(activity.getString(R.string.button_link_fb), button.getText().toString());
        // No Facebook session can open in these tests: Session shown here fails any login at once,
        // so after the click the button is still enabled and labelled for linking.
        button.performClick();
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.button_link_fb), button.getText().toString());
    }
}
