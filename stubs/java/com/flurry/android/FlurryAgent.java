/*
 * Stand-in for the Flurry analytics SDK (the served versions lack onStartSession(Context, String)):
 * plain, it only logs.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * Only logs; the SDK starts a session and reports events to Flurry.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.v(TAG, "onStartSession " + context);
    }

    public static void onEndSession(Context context) {
        Log.v(TAG, "onEndSession " + context);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.v(TAG, "logEvent " + eventId + " " + parameters);
    }
}
