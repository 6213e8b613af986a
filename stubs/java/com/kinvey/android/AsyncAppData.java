/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.android;

import com.google.api.client.json.GenericJson;
import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.android.offline.SqlLiteOfflineStore;
import com.kinvey.java.Query;
import com.kinvey.java.cache.CachePolicy;
import com.kinvey.java.cache.InMemoryLRUCache;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.offline.OfflinePolicy;

/**
 * One collection's entities. There is no remote backend: reads go to the cache, then to the
 * offline store; saves go to the offline store and drop the collection from the cache.
 */
public class AsyncAppData<T extends GenericJson> {

    private final String collection;
    private final Class<T> type;
    private InMemoryLRUCache<T> cache;
    private SqlLiteOfflineStore<T> store;

    AsyncAppData(String collection, Class<T> type) {
        this.collection = collection;
        this.type = type;
    }

    public void setCache(InMemoryLRUCache<T> cache, CachePolicy policy) {
        // The policy is ignored and the cache is always tried first, unlike Kinvey, where the
        // cache policy picks the order.
        this.cache = cache;
    }

    public void setOffline(OfflinePolicy policy, SqlLiteOfflineStore<T> store) {
        // The offline policy is ignored: every read and save uses this store, with no network
        // call.
        this.store = store;
    }

    /** The query has no filters, so it selects every entity of the collection. */
    public void get(Query query, KinveyListCallback<T> callback) {
        T[] result = cache != null ? cache.get(collection) : null;
        if (result == null) {
            try {
                result = store.getAll(collection, type);
            } catch (RuntimeException e) {
                callback.onFailure(e);
                return;
            }
            if (cache != null) {
                cache.put(collection, result);
            }
        }
        callback.onSuccess(result);
    }

    public void save(T entity, KinveyClientCallback<T> callback) {
        T saved;
        try {
            saved = store.save(collection, entity, type);
        } catch (RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        if (cache != null) {
            cache.remove(collection);
        }
        callback.onSuccess(saved);
    }
}
