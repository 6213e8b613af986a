/*
 * Init step that starts the billing model, with itself as callback so the outcome reaches
 * InitModel through Task.
 */
package com.elteno.artmaster.model.init;

import android.app.Activity;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.BillingModel;

class BillingInitTask extends Task {

    public BillingInitTask(Activity activity, CompleteFailDelegate delegate) {
        super(activity, delegate);
    }

    @Override
    public void run() {
        BillingModel.getInstance().init(activity, this);
    }
}
