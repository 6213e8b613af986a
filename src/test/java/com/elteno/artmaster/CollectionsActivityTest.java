/*
 * Drives the collections screen by tapping rows against the served content. Positions 0, 1 and 2
 * are an open, a locked and a premium collection, and each test checks the dialog, purchase or
 * quiz that the tap leads to.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.Picture;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CollectionsActivityTest extends AppTest {

    private static void tap(CollectionsActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // Creates the row views, so the tapped row and its progress bar exist for the click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void lockedCollectionTellsTheRemainingCount() throws Exception {
        CollectionsActivity activity = startApp();
        tap(activity, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Collection 1 is expected to need 3 more to unlock, and nothing is started.
        assertEquals(activity.getString(R.string.popup_locked_msg, 3), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void premiumCollectionOpensOnlyWhenPaid() throws Exception {
        CollectionsActivity activity = startApp();
        tap(activity, 2);
        // The first tap is not paid, so the collection stays closed and no quiz starts.
        assertFalse(collection(2).isPurchased);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After markPaid the second purchase succeeds, the collection is bought and the download
        // leads to the quiz.
        PlayBilling.markPaid(collection(2).productId);
        tap(activity, 2);
        assertTrue(collection(2).isPurchased);
        assertEquals(QuizActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void openCollectionDownloadsItsPicturesAndOpensTheQuiz() throws Exception {
        CollectionsActivity activity = startApp();
        tap(activity, 0);
        Intent intent = nextStarted(activity);
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(collection(0), CollectionsModel.getInstance().currentCollection);
        for (Picture picture : collection(0).pictures) {
            // Every picture file must exist with content after the download.
            assertTrue(picture.getImageFile().length() > 0);
        }
        // Opening alone changes no progress, so the row still reads 0/4.
        assertEquals("0/4", ((TextView) ((ListView) activity.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void failedDownloadShowsUnableToOpen() throws Exception {
        CollectionsActivity activity = startApp();
        // Stopping the server before the tap makes the picture download fail.
        server.stop();
        tap(activity, 0);
        // The failure dialog comes from an asynchronous download, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.popup_unable_open_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
