/*
 * Shared callback type for the models' start-up and purchase steps.
 */
package com.elteno.artmaster.generic.delegates;

/**
 * Reports the end of an asynchronous job: exactly one of the two is called.
 */
public interface CompleteFailDelegate {

    void onComplete();

    void onFail(String msg);
}
