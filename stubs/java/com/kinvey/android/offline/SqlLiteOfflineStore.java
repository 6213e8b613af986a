/*
 * Stand-in for the Kinvey backend client library, which is not served: a small working
 * replacement that keeps entities as JSON in the device's SQLite and signs in an anonymous user.
 */
package com.kinvey.android.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.util.UUID;

/** Keeps each collection in a table of its own: the entity's _id and its JSON. */
public class SqlLiteOfflineStore<T extends GenericJson> extends SQLiteOpenHelper {

    private static final GsonFactory JSON = GsonFactory.getDefaultInstance();

    public SqlLiteOfflineStore(Context context) {
        super(context, "kinvey_offline.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase open(String collection) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + collection + "\" (_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
        return db;
    }

    @SuppressWarnings("unchecked")
    public synchronized T[] getAll(String collection, Class<T> type) {
        try (Cursor cursor = open(collection).query("\"" + collection + "\"", new String[] {"json"}, null, null, null, null, "rowid")) {
            T[] output = (T[]) Array.newInstance(type, cursor.getCount());
            for (int i = 0; cursor.moveToNext(); i++) {
                output[i] = JSON.fromString(cursor.getString(0), type);
            }
            return output;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Gives a new entity an _id, stores it and returns the stored entity. */
    public synchronized T save(String collection, T entity, Class<T> type) {
        if (entity.get("_id") == null) {
            entity.put("_id", UUID.randomUUID().toString());
        }
        try {
            String json = JSON.toString(entity);
            ContentValues values = new ContentValues();
            values.put("_id", entity.get("_id").toString());
            values.put("json", json);
            // Writes only to the local table and queues nothing for a backend, unlike Kinvey's
            // offline store, which records each write to sync later.
            open(collection).insertWithOnConflict("\"" + collection + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return JSON.fromString(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
