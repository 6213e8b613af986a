/*
 * Stand-in for the Facebook SDK 3 (a sign-in service): plain, no session ever opens here.
 */
package com.facebook;

public enum SessionState {
    /**
     * Fewer states than the SDK, which also has OPENING and OPENED_TOKEN_UPDATED.
     */
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
