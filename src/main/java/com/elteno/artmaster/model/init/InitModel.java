/*
 * Runs the initialization steps strictly one after another. Each Task's run starts its model's
 * work, and that task's completion calls back onComplete here, which moves the index on and starts
 * the next task. After the last task, the outer delegate is told. A failure is passed on at once
 * and stops the chain, because no further task is started.
 */
package com.elteno.artmaster.model.init;

import android.app.Activity;
import android.util.Log;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;

import java.util.ArrayList;
import java.util.List;

public class InitModel implements CompleteFailDelegate {

    private static final String TAG = "[InitModel]";
    private List<Task> tasks;
    private int tasksComplete;
    private CompleteFailDelegate delegate;
    private static InitModel instance;

    private InitModel(){

    }

    public static InitModel getInstance(){
        if(instance == null){
            instance = new InitModel();
        }
        return instance;
    }

    /**
     * Tasks run in this list order. Calling init again replaces the list and restarts from zero.
     */
    public void init(Activity activity, CompleteFailDelegate delegate){
        this.delegate = delegate;
        tasks = new ArrayList<>();
        tasks.add(new CollectionsInitTask(activity, this));
        tasks.add(new LocalizationsInitTask(activity, this));
        tasks.add(new AchievementsInitTask(activity, this));
        tasks.add(new BillingInitTask(activity, this));
        tasksComplete = 0;
        runNextTask();
    }

    private void runNextTask(){
        Log.v(TAG, "running task: " + tasksComplete);
        if(tasksComplete < tasks.size()){
            tasks.get(tasksComplete).run();
        } else {
            onComplete();
        }
    }

    @Override
    public void onComplete() {
        // tasksComplete counts finished tasks and is also the index of the next one. After the
        // third completion it is 3, so billing runs; after the fourth it is 4, and the outer
        // delegate completes.
        tasksComplete++;
        if(tasksComplete >= tasks.size()){
            delegate.onComplete();
        } else {
            runNextTask();
        }
    }

    @Override
    public void onFail(String msg) {
        // tasksComplete is not advanced, so nothing after the failing task runs.
        delegate.onFail(msg);
    }
}
