/*
 * Base for init steps. It holds the activity that a step hands to its model and forwards the
 * model's completion or failure unchanged to the delegate.
 */
package com.elteno.artmaster.model.init;

import android.app.Activity;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;

abstract class Task implements CompleteFailDelegate {

    protected CompleteFailDelegate delegate;
    protected Activity activity;

    public Task(Activity activity, CompleteFailDelegate delegate){
        this.activity = activity;
        this.delegate = delegate;
    }

    /**
     * Must start the step's work, which later leads to onComplete or onFail.
     */
    abstract public void run();

    @Override
    public void onComplete() {
        delegate.onComplete();
    }

    @Override
    public void onFail(String msg) {
        delegate.onFail(msg);
    }
}
