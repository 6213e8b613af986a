/*
 * Stand-in for the Facebook SDK 3 (a sign-in service): plain, no session ever opens here.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    private static Session activeSession;
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Without login UI there is no cached session to open: null, and no callback. With login UI
     * the login fails at once.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        activeSession = new Session();
        activeSession.state = SessionState.CLOSED_LOGIN_FAILED;
        callback.call(activeSession, activeSession.state, new Exception("Facebook sign-in is not available"));
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false, unlike the SDK, where the session takes a pending login's result and
        // returns true.
        return false;
    }
}
