/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.android.callback;

import com.kinvey.java.core.KinveyClientCallback;

public interface KinveyListCallback<T> extends KinveyClientCallback<T[]> {
}
