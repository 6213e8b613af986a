/*
 * Single-use background download. The first parameter is the URL, the whole body is read into
 * memory in 8 KB chunks, and every failure path yields null.
 */
package com.elteno.artmaster.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bytes of a URL in the background. The result is null when the download failed,
 * an HTTP error included.
 */
public class URLLoader extends AsyncTask<String, Void, byte[]> {

    private static final String TAG = "URLLoader";

    @Override
    protected byte[] doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200 counts as a failure, 204 included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, params[0] + ": HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] data = new byte[8192];
            // read returns -1 at the end of the stream, and only the count read each time is
            // copied.
            for (int count; (count = input.read(data)) != -1; ) {
                output.write(data, 0, count);
            }
            input.close();
            return output.toByteArray();
        } catch (IOException e) {
            Log.d(TAG, params[0] + ": " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early return and the caught
            // error.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
