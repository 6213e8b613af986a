/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.android;

import android.content.Context;

import com.google.api.client.json.GenericJson;
import com.kinvey.java.Query;
import com.kinvey.java.User;

public class Client {

    private final User user;

    /**
     * Takes only a context; Kinvey's client is built with an app key and secret.
     */
    public Client(Context context) {
        user = new User(context.getApplicationContext().getSharedPreferences("kinvey", Context.MODE_PRIVATE));
    }

    public Query query() {
        return new Query();
    }

    public <T extends GenericJson> AsyncAppData<T> appData(String collection, Class<T> type) {
        return new AsyncAppData<T>(collection, type);
    }

    public User user() {
        return user;
    }
}
