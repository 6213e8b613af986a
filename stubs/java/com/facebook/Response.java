/*
 * Stand-in for the Facebook SDK 3 (a sign-in service): plain, no session ever opens here.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    /** Null: no graph object is ever fetched here. */
    public GraphObject getGraphObject() {
        return null;
    }
}
