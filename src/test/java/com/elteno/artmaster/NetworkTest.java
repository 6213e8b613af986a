/*
 * Checks NetworkManager's availability flag. When the device has no active network, init still
 * reports complete and the flag is false. Connectivity broadcasts sent afterwards switch the flag
 * on and off. The test runs under Robolectric with a bare Activity, without the AppTest base.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.network.NetworkManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void noConnectedNetworkIsUnavailableAndCompletesThenBroadcastsChangeTheState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the shadow's active network makes the device look offline before init runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AtomicBoolean completed = new AtomicBoolean();
        NetworkManager.getInstance().init(activity, new CompleteFailDelegate() {
            @Override
            public void onComplete() {
                completed.set(true);
            }

            @Override
            public void onFail(String msg) {
            }
        });
        // init reports completion even when offline, so completion is waited for and the flag is
        // checked afterwards.
        AppTest.waitFor(completed::get);
        assertFalse(NetworkManager.getInstance().isAvailable());

        // A CONNECTIVITY_ACTION without EXTRA_NO_CONNECTIVITY counts as connected; idling the main
        // looper delivers the broadcast before the check.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkManager.getInstance().isAvailable());
        // The same action with EXTRA_NO_CONNECTIVITY set to true turns availability off again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkManager.getInstance().isAvailable());
    }
}
