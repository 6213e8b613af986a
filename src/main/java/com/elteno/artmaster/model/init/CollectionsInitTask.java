/*
 * Init step that starts the collections model with itself as callback. Unlike the achievements and
 * billing steps, it turns an exception thrown by init into onFail.
 */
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
        // An exception from init is printed and reported as a failure.
        try {
            CollectionsModel.getInstance().init(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
            onFail(e.toString());
        }
    }
}
