/*
 * Holds a session id that cannot change after construction, so each new sign-in creates a new
 * SessionInfo.
 */
package com.utils;

/**
 * The signed-in session that reports are sent with.
 */
public class SessionInfo {

    private final String sessionId;

    public SessionInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
