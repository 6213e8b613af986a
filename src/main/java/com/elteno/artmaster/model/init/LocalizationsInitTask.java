/*
 * Init step that starts the localizations model with itself as callback. It turns an exception
 * thrown by init into onFail, as the collections step does.
 */
package com.elteno.artmaster.model.init;

import android.app.Activity;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.localization.LocalizationsModel;

class LocalizationsInitTask extends Task {

    public LocalizationsInitTask(Activity activity, CompleteFailDelegate delegate) {
        super(activity, delegate);
    }

    @Override
    public void run() {
        // An exception from init is printed and reported as a failure.
        try {
            LocalizationsModel.getInstance().init(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
            onFail(e.toString());
        }
    }
}
