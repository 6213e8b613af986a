/*
 * Init step that starts the network manager with itself as callback, so its result is forwarded
 * through Task.
 */
package com.elteno.artmaster.model.init;

import android.app.Activity;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.network.NetworkManager;

class NetworkInitTask extends Task {

    public NetworkInitTask(Activity activity, CompleteFailDelegate delegate) {
        super(activity, delegate);
    }

    @Override
    public void run() {
        NetworkManager.getInstance().init(activity, this);
    }
}
