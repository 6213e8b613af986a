/*
 * Stand-in for the Facebook SDK 3 (a sign-in service): plain, no session ever opens here.
 */
package com.facebook;

import android.os.Bundle;

/** A graph request: with no session open here, it completes with an empty response. */
public class Request {

    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        // Calls back at once, on the calling thread; the SDK sends the request asynchronously.
        callback.onCompleted(new Response());
    }
}
