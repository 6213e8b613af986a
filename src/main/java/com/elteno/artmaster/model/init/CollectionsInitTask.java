package com.elteno.artmaster.model.init;

import android.app.Activity;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.collections.CollectionsModel;

class CollectionsInitTask extends Task {

    public CollectionsInitTask(Activity activity, CompleteFailDelegate delegate) {
        super(activity, delegate);
    }

    @Override
    public void run() {
        // An exception from init is only printed. This method then reports neither completion nor
        // failure itself.
        try {
            CollectionsModel.getInstance().init(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
