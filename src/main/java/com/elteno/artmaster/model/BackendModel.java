/*
 * Lazily created singleton around the Kinvey client. init must run first, because kinvey() and
 * both Facebook methods read the client it builds. The Facebook link is tracked only through the
 * SDK's active session, and both link methods report through Kinvey's user callback.
 */
package com.elteno.artmaster.model;

import android.app.Activity;
import android.content.Context;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.facebook.Session;
import com.facebook.SessionState;
import com.kinvey.android.Client;
import com.kinvey.java.User;
import com.kinvey.java.core.KinveyClientCallback;

/**
 * The Kinvey backend that keeps the progress, with its user and the Facebook link.
 */
public class BackendModel {

    private static BackendModel instance;
    private Client kinvey;

    private BackendModel() {
    }

    public static BackendModel getInstance() {
        if (instance == null) {
            instance = new BackendModel();
        }
        return instance;
    }

    /**
     * Builds the client and signs in an anonymous user when none is signed in yet.
     */
    public void init(Context context, final CompleteFailDelegate delegate) {
        // Every call builds a new client, so a retry from the start screen replaces the earlier
        // one.
        kinvey = new Client(context);
        if (kinvey.user().isUserLoggedIn()) {
            // An already signed-in user completes synchronously, on the caller's thread.
            delegate.onComplete();
            return;
        }
        kinvey.user().login(new KinveyClientCallback<User>() {
            @Override
            public void onSuccess(User user) {
                delegate.onComplete();
            }

            @Override
            public void onFailure(Throwable error) {
                // The error's message is passed on as it is and may be null.
                delegate.onFail(error.getMessage());
            }
        });
    }

    public Client kinvey() {
        return kinvey;
    }

    /**
     * Tells whether a Facebook session is open, not whether a Kinvey user exists.
     */
    public Boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    /**
     * Opens a Facebook session with login UI: onSuccess once it is open, onFailure when it closes.
     */
    public void linkFacebook(Activity activity, final KinveyClientCallback<User> callback) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // The status callback can fire for several states. Only open and closed are
                // answered, other states report nothing, and the exception on closing may be null.
                if (state.isOpened()) {
                    callback.onSuccess(kinvey.user());
                } else if (state.isClosed()) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    public void unlinkFacebook(KinveyClientCallback<User> callback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        // Success is reported even when there was no session to close.
        callback.onSuccess(kinvey.user());
    }
}
