/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.java.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** The entities of the collections read last, at most CAPACITY collections. */
public class InMemoryLRUCache<T> {

    private static final int CAPACITY = 16;

    private final Map<String, T[]> entries = new LinkedHashMap<String, T[]>(CAPACITY, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, T[]> eldest) {
            return size() > CAPACITY;
        }
    };

    public synchronized T[] get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, T[] value) {
        entries.put(key, value);
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }
}
