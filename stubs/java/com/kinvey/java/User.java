/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.java;

import android.content.SharedPreferences;

import com.kinvey.java.core.KinveyClientCallback;

import java.util.UUID;

/** The anonymous user: its id is made at the first login and kept in the preferences. */
public class User {

    private static final String KEY_ID = "user._id";
    private final SharedPreferences preferences;

    public User(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getId() {
        return preferences.getString(KEY_ID, null);
    }

    public boolean isUserLoggedIn() {
        return getId() != null;
    }

    public void login(KinveyClientCallback<User> callback) {
        if (!isUserLoggedIn()) {
            // The id is made on the device and onFailure is never called; Kinvey's login asks its
            // backend for the user.
            preferences.edit().putString(KEY_ID, UUID.randomUUID().toString()).commit();
        }
        callback.onSuccess(this);
    }
}
