/*
 * Init step that starts the achievements model and passes itself as callback, so the model's
 * result flows through Task to InitModel.
 */
package com.elteno.artmaster.model.init;

import android.app.Activity;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.achievs.AchievementsModel;

class AchievementsInitTask extends Task {

    public AchievementsInitTask(Activity activity, CompleteFailDelegate delegate) {
        super(activity, delegate);
    }

    @Override
    public void run() {
        AchievementsModel.getInstance().init(activity, this);
    }
}
