/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.java.core;

public interface KinveyClientCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable error);
}
